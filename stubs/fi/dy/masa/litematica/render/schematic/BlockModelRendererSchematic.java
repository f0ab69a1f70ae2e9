// Stand-in for Litematica's block model renderer: only its model cache switch.
package fi.dy.masa.litematica.render.schematic;

public class BlockModelRendererSchematic
{
    private static boolean cacheEnabled;

    public static void enableCache()
    {
        cacheEnabled = true;
    }

    public static void disableCache()
    {
        cacheEnabled = false;
    }

    public static boolean isCacheEnabled()
    {
        return cacheEnabled;
    }
}
