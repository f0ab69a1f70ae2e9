// Stand-in for Litematica's schematic world: it only tracks which of its chunks are loaded.
package fi.dy.masa.litematica.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.class_1923;

public class WorldSchematic
{
    private final ChunkProvider chunkProvider = new ChunkProvider();

    public ChunkProvider getChunkProvider()
    {
        return this.chunkProvider;
    }

    public static class ChunkProvider
    {
        /** Packed positions of the loaded chunks. */
        public final LongOpenHashSet loaded = new LongOpenHashSet();

        /** Whether the schematic chunk is loaded. */
        public boolean method_12123(int chunkX, int chunkZ)
        {
            return this.loaded.contains(class_1923.method_8331(chunkX, chunkZ));
        }
    }
}
