// Stand-in for Litematica's sub-region placement: only the requirement this mod asks about.
package fi.dy.masa.litematica.schematic.placement;

public class SubRegionPlacement
{
    public enum RequiredEnabled
    {
        PLACEMENT_ENABLED
    }
}
