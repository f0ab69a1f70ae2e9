// Stand-in for a Litematica schematic placement, which can be enabled or disabled.
package fi.dy.masa.litematica.schematic.placement;

public class SchematicPlacement
{
    private final boolean enabled;

    public SchematicPlacement(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean matchesRequirement(SubRegionPlacement.RequiredEnabled required)
    {
        return required == SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED && this.enabled;
    }
}
