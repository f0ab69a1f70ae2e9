// Stand-in for Litematica's render dispatcher: it keeps one renderer a chunk and culls them by distance.
package fi.dy.masa.litematica.render.schematic;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.class_1923;

public class ChunkRenderDispatcherSchematic
{
    protected Long2ObjectOpenHashMap<ChunkRendererSchematicVbo> chunkRenderers = new Long2ObjectOpenHashMap<>();
    protected int viewDistanceBlocksSq;
    public final ChunkCacheSchematic schematicWorldView = new ChunkCacheSchematic();
    public final ChunkCacheSchematic clientWorldView = new ChunkCacheSchematic();
    public int glDeletions;

    public void setViewDistanceChunks(int chunks)
    {
        this.viewDistanceBlocksSq = (chunks * 16) * (chunks * 16);
    }

    public ChunkRendererSchematicVbo getOrCreateRenderer(int chunkX, int chunkZ)
    {
        return this.chunkRenderers.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ),
                k -> new ChunkRendererSchematicVbo(this, chunkX, chunkZ));
    }

    public int getRendererCount()
    {
        return this.chunkRenderers.size();
    }

    public void removeOutOfRangeRenderers()
    {
        this.chunkRenderers.values().removeIf(renderer -> {
            if (renderer.getDistanceSq() > this.viewDistanceBlocksSq)
            {
                renderer.deleteGlResources();
                return true;
            }

            return false;
        });
    }
}
