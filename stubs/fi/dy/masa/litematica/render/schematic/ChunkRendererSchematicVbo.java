// Stand-in for Litematica's chunk renderer: a rebuild walks the chunk's lowest 16 block layers and
// records each position it renders; GL work is only counted.
package fi.dy.masa.litematica.render.schematic;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_11515;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3695;
import net.minecraft.class_4587;

public class ChunkRendererSchematicVbo
{
    protected ChunkCacheSchematic schematicWorldView;
    protected ChunkCacheSchematic clientWorldView;
    private final ChunkRenderDispatcherSchematic dispatcher;
    private final int chunkX;
    private final int chunkZ;
    private ChunkRenderDataSchematic chunkRenderData = new ChunkRenderDataSchematic();
    protected boolean needsUpdate;

    public ChunkRendererSchematicVbo(ChunkRenderDispatcherSchematic dispatcher, int chunkX, int chunkZ)
    {
        this.dispatcher = dispatcher;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.schematicWorldView = dispatcher.schematicWorldView;
        this.clientWorldView = dispatcher.clientWorldView;
    }

    /** From the player, at block 0,0 while there is none, to the chunk's centre. */
    protected double getDistanceSq()
    {
        class_310.Player player = class_310.method_1551().field_1724;
        double dx = this.chunkX * 16 + 8 - (player != null ? player.method_31477() : 0);
        double dz = this.chunkZ * 16 + 8 - (player != null ? player.method_31479() : 0);
        return dx * dx + dz * dz;
    }

    protected void deleteGlResources()
    {
        this.dispatcher.glDeletions++;
    }

    protected void setNeedsUpdate(boolean needsUpdate)
    {
        this.needsUpdate = needsUpdate;
    }

    public ChunkRenderDataSchematic getChunkRenderData()
    {
        return this.chunkRenderData;
    }

    public void rebuildChunk(ChunkRenderTaskSchematic task, class_3695 profiler)
    {
        ChunkRenderDataSchematic data = new ChunkRenderDataSchematic();
        class_2338 from = new class_2338(this.chunkX * 16, 0, this.chunkZ * 16);
        class_2338 to = new class_2338(this.chunkX * 16 + 15, 15, this.chunkZ * 16 + 15);
        BufferAllocatorCache allocators = new BufferAllocatorCache();
        Set<class_11515> blockLayers = new HashSet<>();
        Set<class_1921> renderLayers = new HashSet<>();

        for (class_2338 pos : class_2338.class_2339.method_10097(from, to))
        {
            data.visited++;
            this.renderBlocksAndOverlay(pos, data, allocators, blockLayers, renderLayers, null);
        }

        this.chunkRenderData = data;
    }

    /**
     * Litematica's version reads block states from both world views and writes them into vertex
     * buffers, but this stub reads neither view and builds nothing. It only appends the position
     * and whether the model cache is on.
     */
    protected void renderBlocksAndOverlay(class_2338 pos, ChunkRenderDataSchematic data, BufferAllocatorCache allocators,
                                          Set<class_11515> blockLayers, Set<class_1921> renderLayers,
                                          class_4587 matrices)
    {
        data.rendered.add(pos + " cache " + (BlockModelRendererSchematic.isCacheEnabled() ? "on" : "off"));
    }
}
