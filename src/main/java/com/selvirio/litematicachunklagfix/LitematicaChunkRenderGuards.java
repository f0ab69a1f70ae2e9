/*
 * Decides whether a schematic chunk column at the given chunk coordinates should render. It
 * returns false when either of the two rendering toggles is off and true when there is no
 * placement manager. Otherwise it returns true only if some placement part in that chunk belongs
 * to a placement that meets PLACEMENT_ENABLED.
 */
package com.selvirio.litematicachunklagfix;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;

import java.util.List;

public final class LitematicaChunkRenderGuards
{
    private LitematicaChunkRenderGuards()
    {
    }

    public static boolean shouldRenderChunk(int chunkX, int chunkZ)
    {
        if (Configs.Visuals.ENABLE_RENDERING.getBooleanValue() == false ||
            Configs.Visuals.ENABLE_SCHEMATIC_RENDERING.getBooleanValue() == false)
        {
            return false;
        }

        SchematicPlacementManager manager = DataManager.getSchematicPlacementManager();

        if (manager == null)
        {
            return true;
        }

        // An empty parts list skips the loop and returns false, so a chunk with no placements
        // never renders.
        List<SchematicPlacementManager.PlacementPart> parts = manager.getPlacementPartsInChunk(chunkX, chunkZ);

        for (SchematicPlacementManager.PlacementPart part : parts)
        {
            if (part != null &&
                part.placement != null &&
                part.placement.matchesRequirement(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED))
            {
                return true;
            }
        }

        return false;
    }
}
