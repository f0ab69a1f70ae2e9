// Stand-in for a Litematica type that this mod names only in signatures.
package fi.dy.masa.litematica.render.schematic;

public class ChunkRenderTaskSchematic
{
}
