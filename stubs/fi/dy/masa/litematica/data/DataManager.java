// Stand-in for Litematica's data manager: it hands out the game's placement manager.
package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;

public class DataManager
{
    private static SchematicPlacementManager schematicPlacementManager;

    public static SchematicPlacementManager getSchematicPlacementManager()
    {
        return schematicPlacementManager;
    }

    public static void setSchematicPlacementManager(SchematicPlacementManager manager)
    {
        schematicPlacementManager = manager;
    }
}
