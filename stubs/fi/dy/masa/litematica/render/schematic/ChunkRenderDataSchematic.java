// Stand-in for Litematica's chunk render data: it records what a rebuild rendered.
package fi.dy.masa.litematica.render.schematic;

import java.util.ArrayList;
import java.util.List;

public class ChunkRenderDataSchematic
{
    /** One line a rendered position: its coordinates and whether the block model cache was on. */
    public final List<String> rendered = new ArrayList<>();
    public int visited;
}
