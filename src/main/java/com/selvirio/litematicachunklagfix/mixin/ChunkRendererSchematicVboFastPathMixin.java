/*
 * Cuts the per-block cost of rebuilding a schematic chunk renderer. Around each rebuildChunk call
 * the static block model renderer cache is turned on at entry and off at return. The position loop
 * inside rebuildChunk is redirected to a lazy iterator that yields only positions whose schematic
 * and client states differ. renderBlocksAndOverlay is also cancelled for any position whose two
 * states are the same instance, so matching positions are filtered at both steps.
 */
package com.selvirio.litematicachunklagfix.mixin;

import fi.dy.masa.litematica.render.schematic.BlockModelRendererSchematic;
import fi.dy.masa.litematica.render.schematic.BufferAllocatorCache;
import fi.dy.masa.litematica.render.schematic.ChunkCacheSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRenderDataSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRenderTaskSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.class_11515;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3695;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Speeds up chunk rebuilds:
 *  1) Enables the block model renderer cache for the duration of a rebuild.
 *  2) Skips per-block work when the schematic block state equals the client world state.
 *  3) Only iterates positions whose schematic and client states differ.
 */
@Mixin(ChunkRendererSchematicVbo.class)
public abstract class ChunkRendererSchematicVboFastPathMixin
{
    @Shadow
    protected ChunkCacheSchematic schematicWorldView;

    @Shadow
    protected ChunkCacheSchematic clientWorldView;

    /**
     * Set by the HEAD injection and cleared by the RETURN injection, so disableCache runs only
     * after an enable on this renderer. RETURN covers normal returns only: if rebuildChunk throws,
     * the cache stays enabled and the flag stays set until a later rebuild returns.
     */
    @Unique
    private boolean lclfCacheEnabledThisRebuild;

    // -------------------------
    // Model renderer cache
    // -------------------------

    @Inject(method = "rebuildChunk", at = @At("HEAD"))
    private void lclf$enableBlockModelCache(ChunkRenderTaskSchematic task, class_3695 profiler, CallbackInfo ci)
    {
        BlockModelRendererSchematic.enableCache();
        this.lclfCacheEnabledThisRebuild = true;
    }

    @Inject(method = "rebuildChunk", at = @At("RETURN"))
    private void lclf$disableBlockModelCache(ChunkRenderTaskSchematic task, class_3695 profiler, CallbackInfo ci)
    {
        if (this.lclfCacheEnabledThisRebuild)
        {
            BlockModelRendererSchematic.disableCache();
            this.lclfCacheEnabledThisRebuild = false;
        }
    }

    // -------------------------
    // Skip per-position work when the world view already has the real block
    // -------------------------

    @Inject(method = "renderBlocksAndOverlay", at = @At("HEAD"), cancellable = true)
    private void lclf$skipWorkForEqualStates(
            class_2338 pos,
            ChunkRenderDataSchematic data,
            BufferAllocatorCache allocators,
            Set<class_11515> usedBlockLayers,
            Set<class_1921> usedRenderLayers,
            class_4587 matrixStack,
            CallbackInfo ci)
    {
        class_2680 stateSchematic = this.schematicWorldView.method_8320(pos);
        class_2680 stateClient = this.clientWorldView.method_8320(pos);

        // Reference comparison is enough because each block state is one shared instance. For
        // example, stone in both views cancels here, while stone against air goes on to render.
        if (stateSchematic == stateClient)
        {
            // Identical blocks: nothing to render for this position.
            ci.cancel();
        }
    }

    // -------------------------
    // Only iterate mismatching block positions when rebuilding a chunk
    // -------------------------

    @Redirect(
        method = "rebuildChunk",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_2338$class_2339;method_10097(Lnet/minecraft/class_2338;Lnet/minecraft/class_2338;)Ljava/lang/Iterable;"
        )
    )
    private Iterable<class_2338> lclf$iterateOnlyChangedPositions(class_2338 posFrom, class_2338 posTo)
    {
        // Builds the original box iteration over the two corners and wraps it, so rebuildChunk's
        // loop receives only the filtered positions.
        Iterable<class_2338> source = class_2338.class_2339.method_10097(posFrom, posTo);

        // Each call to iterator() on the returned Iterable makes a new wrapper, and its field
        // initializer opens a new source iterator, so repeated iteration starts over.
        return () -> new Iterator<class_2338>()
        {
            private final Iterator<class_2338> it = source.iterator();
            private class_2338 next;
            private boolean prepared;

            // Advances the source until it finds a differing position or reaches the end, then
            // caches the result. The prepared flag keeps repeated hasNext calls from skipping
            // positions, and next() clears it so the following call scans on. Example: if A, B and
            // C are equal, different and equal, the first hasNext reads A and B and caches a copy
            // of B; the next hasNext reads C, runs out and leaves next null.
            private void prepare()
            {
                if (this.prepared)
                {
                    return;
                }

                this.prepared = true;
                // Null marks that the source is exhausted, which makes hasNext return false.
                this.next = null;

                while (this.it.hasNext())
                {
                    class_2338 pos = this.it.next();
                    class_2680 stateSchematic = ChunkRendererSchematicVboFastPathMixin.this.schematicWorldView.method_8320(pos);
                    class_2680 stateClient = ChunkRendererSchematicVboFastPathMixin.this.clientWorldView.method_8320(pos);

                    if (stateSchematic != stateClient)
                    {
                        // The source iterator reuses a mutable position, so hand out an immutable copy.
                        this.next = pos.method_10062();
                        return;
                    }
                }
            }

            @Override
            public boolean hasNext()
            {
                this.prepare();
                return this.next != null;
            }

            @Override
            public class_2338 next()
            {
                this.prepare();

                if (this.next == null)
                {
                    // Reached once the source holds no further differing position, as the Iterator
                    // contract requires.
                    throw new NoSuchElementException();
                }

                class_2338 result = this.next;
                this.prepared = false;
                this.next = null;

                return result;
            }
        };
    }
}
