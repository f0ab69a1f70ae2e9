package com.selvirio.litematicachunklagfix.mixin;

import fi.dy.masa.litematica.render.schematic.ChunkRenderDispatcherSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the original culling (delete anything beyond viewDistanceBlocksSq), but checks only
 * a limited number of renderers per call and resumes where the previous call stopped.
 */
@Mixin(ChunkRenderDispatcherSchematic.class)
public abstract class ChunkRenderDispatcherSchematicMixin
{
    @Shadow
    protected Long2ObjectOpenHashMap<ChunkRendererSchematicVbo> chunkRenderers;

    @Shadow
    protected int viewDistanceBlocksSq;

    @Unique
    private static final int LCLF_MAX_RANGE_CHECKS_PER_CALL = 160;

    @Unique
    private LongIterator lclfCleanupIterator;

    /**
     * Always cancels, so the original full sweep never runs. Each call checks at most 160
     * renderers, e.g. 800 renderers take five calls per full pass.
     */
    @Inject(method = "removeOutOfRangeRenderers", at = @At("HEAD"), cancellable = true)
    private void lclf$removeOutOfRangeIncrementally(CallbackInfo ci)
    {
        // Dropping the cursor here makes the next non-empty call start a new sweep.
        if (this.chunkRenderers.isEmpty())
        {
            this.lclfCleanupIterator = null;
            ci.cancel();
            return;
        }

        // Keeps the cursor across calls; a new pass starts only when there is none or the last one
        // finished. It walks a copy of the keys, which changes to the map can't invalidate.
        if (this.lclfCleanupIterator == null || this.lclfCleanupIterator.hasNext() == false)
        {
            this.lclfCleanupIterator = new LongArrayList(this.chunkRenderers.keySet()).iterator();
        }

        int checks = 0;

        while (checks < LCLF_MAX_RANGE_CHECKS_PER_CALL && this.lclfCleanupIterator.hasNext())
        {
            long key = this.lclfCleanupIterator.nextLong();
            ChunkRendererSchematicVbo renderer = this.chunkRenderers.get(key);
            ChunkRendererSchematicVboInvoker invoker = (ChunkRendererSchematicVboInvoker) renderer;
            checks++;

            // A renderer that left the map since the pass began is skipped.
            if (renderer != null && invoker.lclf$invokeGetDistanceSq() > this.viewDistanceBlocksSq)
            {
                // GL resources are released before the entry leaves the map, while the renderer is
                // still reachable.
                invoker.lclf$invokeDeleteGlResources();
                this.chunkRenderers.remove(key);
            }
        }

        // Clearing a finished cursor lets the next call begin from the start of the map.
        if (this.lclfCleanupIterator != null && this.lclfCleanupIterator.hasNext() == false)
        {
            this.lclfCleanupIterator = null;
        }

        ci.cancel();
    }
}
