/*
 * Replaces the immediate work SchematicPlacementManager does on client chunk load and unload with
 * two rate-limited queues that are drained at the end of processQueuedChunks. A load queues a
 * rebuild, and an unload queues an unload unless LOAD_ENTIRE_SCHEMATICS is on. Each queue is
 * paired with a set of pending keys, so a key is enqueued once. Removing a key from its set
 * cancels the pending entry, which the drain then skips. A load cancels a pending unload for that
 * chunk, and an unload cancels a pending rebuild.
 */
package com.selvirio.litematicachunklagfix.mixin;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.world.WorldSchematic;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.function.Supplier;

import net.minecraft.class_1923;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SchematicPlacementManager.class)
public abstract class SchematicPlacementManagerChunkQueueFilterMixin
{
    @Shadow
    protected Supplier<WorldSchematic> worldSupplier;

    /**
     * At most this many deferred rebuilds are handed to markChunkForRebuild per drain; the unload
     * limit below works the same way for unloadSchematicChunk.
     */
    @Unique
    private static final int LCLF_MAX_DEFERRED_REBUILDS_PER_TICK = 2;

    @Unique
    private static final int LCLF_MAX_DEFERRED_UNLOADS_PER_TICK = 12;

    /**
     * Added, together with a further 2, to the value read through method_42503 to form the keep
     * radius in lclfShouldKeepChunkLoadedNearPlayer.
     */
    @Unique
    private static final int LCLF_UNLOAD_HYSTERESIS_CHUNKS = 2;

    @Unique
    private final LongArrayFIFOQueue lclfDeferredRebuilds = new LongArrayFIFOQueue();

    /**
     * This set decides membership: a queue entry whose key is missing here is stale and is dropped
     * when dequeued. This lets events cancel work without searching the queue.
     */
    @Unique
    private final LongOpenHashSet lclfDeferredRebuildsSet = new LongOpenHashSet();

    @Unique
    private final LongArrayFIFOQueue lclfDeferredUnloads = new LongArrayFIFOQueue();

    @Unique
    private final LongOpenHashSet lclfDeferredUnloadsSet = new LongOpenHashSet();

    @Shadow
    protected abstract boolean hasTimeToExecuteMoreTasks();

    @Shadow
    protected abstract void unloadSchematicChunk(WorldSchematic world, int chunkX, int chunkZ);

    @Shadow
    public abstract void markChunkForRebuild(class_1923 pos);

    @Inject(method = "onClientChunkLoad", at = @At("HEAD"), cancellable = true)
    private void lclf$skipChunkLoadWithoutSchematicData(int chunkX, int chunkZ, CallbackInfo ci)
    {
        SchematicPlacementManager self = (SchematicPlacementManager) (Object) this;
        // Chunk coordinates are packed into one long key with method_8331 and unpacked in the
        // drain with method_8325 and method_8332.
        long posLong = class_1923.method_8331(chunkX, chunkZ);

        // A chunk that loads again before its deferred unload ran keeps its schematic data.
        this.lclfDeferredUnloadsSet.remove(posLong);

        if (self.getPlacementPartsInChunk(chunkX, chunkZ).isEmpty())
        {
            ci.cancel();
            return;
        }

        WorldSchematic worldSchematic = this.worldSupplier.get();
        // When method_12123 reports the chunk for the schematic world, no rebuild is queued.
        if (worldSchematic != null && worldSchematic.getChunkProvider().method_12123(chunkX, chunkZ))
        {
            ci.cancel();
            return;
        }

        // add returns false for a key that is already pending, so repeated load events enqueue it
        // only once.
        if (this.lclfDeferredRebuildsSet.add(posLong))
        {
            this.lclfDeferredRebuilds.enqueue(posLong);
        }

        // The original onClientChunkLoad never runs; every branch above also cancels it.
        ci.cancel();
    }

    @Inject(method = "onClientChunkUnload", at = @At("HEAD"), cancellable = true)
    private void lclf$deferChunkUnloadWithoutBurst(int chunkX, int chunkZ, CallbackInfo ci)
    {
        SchematicPlacementManager self = (SchematicPlacementManager) (Object) this;
        long posLong = class_1923.method_8331(chunkX, chunkZ);

        // Drop any pending rebuild for a chunk that is unloading.
        this.lclfDeferredRebuildsSet.remove(posLong);

        // With this option on, the original unload logic runs unchanged and nothing is queued.
        if (Configs.Generic.LOAD_ENTIRE_SCHEMATICS.getBooleanValue())
        {
            return;
        }

        if (self.getPlacementPartsInChunk(chunkX, chunkZ).isEmpty())
        {
            ci.cancel();
            return;
        }

        if (this.lclfDeferredUnloadsSet.add(posLong))
        {
            this.lclfDeferredUnloads.enqueue(posLong);
        }

        ci.cancel();
    }

    @Inject(method = "processQueuedChunks", at = @At("TAIL"))
    private void lclf$processDeferredUnloadsWithoutBurst(CallbackInfo ci)
    {
        WorldSchematic worldSchematic = this.worldSupplier.get();

        // Without a schematic world, all pending work is discarded, so no stale keys survive into
        // a later world.
        if (worldSchematic == null)
        {
            this.lclfDeferredRebuilds.clear();
            this.lclfDeferredRebuildsSet.clear();
            this.lclfDeferredUnloads.clear();
            this.lclfDeferredUnloadsSet.clear();
            return;
        }

        if (this.lclfDeferredUnloads.isEmpty() == false)
        {
            int processed = 0;
            int attempts = 0;
            // Dequeues are capped at the queue size at the start of the drain. Keys re-enqueued
            // for being near the player are then each seen at most once per tick, instead of
            // cycling forever.
            int maxAttempts = this.lclfDeferredUnloads.size();

            while (processed < LCLF_MAX_DEFERRED_UNLOADS_PER_TICK &&
                   attempts < maxAttempts &&
                   this.lclfDeferredUnloads.isEmpty() == false &&
                   this.hasTimeToExecuteMoreTasks())
            {
                long posLong = this.lclfDeferredUnloads.dequeueLong();
                attempts++;

                // A key no longer in the set was cancelled by a later load and is dropped.
                if (this.lclfDeferredUnloadsSet.remove(posLong) == false)
                {
                    continue;
                }

                int chunkX = class_1923.method_8325(posLong);
                int chunkZ = class_1923.method_8332(posLong);

                // A chunk still near the player is put back in the set and at the tail of the
                // queue. It does not count toward processed.
                if (this.lclfShouldKeepChunkLoadedNearPlayer(chunkX, chunkZ))
                {
                    this.lclfDeferredUnloadsSet.add(posLong);
                    this.lclfDeferredUnloads.enqueue(posLong);
                    continue;
                }

                this.unloadSchematicChunk(worldSchematic, chunkX, chunkZ);
                processed++;
            }
        }

        // Rebuilds are drained after unloads in the same call, under the same time check and an
        // attempt cap of their own.
        if (this.lclfDeferredRebuilds.isEmpty())
        {
            return;
        }

        int queued = 0;
        int rebuildAttempts = 0;
        int maxRebuildAttempts = this.lclfDeferredRebuilds.size();

        while (queued < LCLF_MAX_DEFERRED_REBUILDS_PER_TICK &&
               rebuildAttempts < maxRebuildAttempts &&
               this.lclfDeferredRebuilds.isEmpty() == false &&
               this.hasTimeToExecuteMoreTasks())
        {
            long posLong = this.lclfDeferredRebuilds.dequeueLong();
            rebuildAttempts++;

            if (this.lclfDeferredRebuildsSet.remove(posLong) == false)
            {
                continue;
            }

            int chunkX = class_1923.method_8325(posLong);
            int chunkZ = class_1923.method_8332(posLong);

            SchematicPlacementManager self = (SchematicPlacementManager) (Object) this;

            // The placements and the schematic world may have changed since the load was queued,
            // so both conditions are checked again.
            if (self.getPlacementPartsInChunk(chunkX, chunkZ).isEmpty())
            {
                continue;
            }

            WorldSchematic ws = this.worldSupplier.get();

            if (ws != null && ws.getChunkProvider().method_12123(chunkX, chunkZ))
            {
                continue;
            }

            this.markChunkForRebuild(new class_1923(chunkX, chunkZ));
            queued++;
        }
    }

    @Unique
    private boolean lclfShouldKeepChunkLoadedNearPlayer(int chunkX, int chunkZ)
    {
        class_310 mc = class_310.method_1551();

        // With no client, player or options available, nothing is held back from unloading.
        if (mc == null || mc.field_1724 == null || mc.field_1690 == null)
        {
            return false;
        }

        // The player's block coordinates are shifted right by 4, which is floor division by 16,
        // giving chunk coordinates.
        int centerChunkX = mc.field_1724.method_31477() >> 4;
        int centerChunkZ = mc.field_1724.method_31479() >> 4;
        // Example: if the value read through method_42503 is 10, keepRadius is 14. A chunk 14
        // chunks away on both axes stays loaded, while one 15 away on either axis unloads, so the
        // kept area is a square.
        int keepRadius = mc.field_1690.method_42503().method_41753() + LCLF_UNLOAD_HYSTERESIS_CHUNKS + 2;

        return Math.abs(chunkX - centerChunkX) <= keepRadius &&
               Math.abs(chunkZ - centerChunkZ) <= keepRadius;
    }
}
