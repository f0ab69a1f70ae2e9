// Stand-in for Litematica's placement manager: chunk work happens at once; schematic chunk loads and
// unloads are printed.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.world.WorldSchematic;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1923;

public class SchematicPlacementManager
{
    protected Supplier<WorldSchematic> worldSupplier;
    private final Long2ObjectOpenHashMap<List<PlacementPart>> partsByChunk = new Long2ObjectOpenHashMap<>();
    private final PrintStream out;
    /** How many times hasTimeToExecuteMoreTasks answers yes in one tick. */
    public int taskBudget = Integer.MAX_VALUE;
    private int tasksLeft;

    public SchematicPlacementManager(Supplier<WorldSchematic> worldSupplier, PrintStream out)
    {
        this.worldSupplier = worldSupplier;
        this.out = out;
    }

    public void addPlacementPart(int chunkX, int chunkZ, SchematicPlacement placement)
    {
        this.partsByChunk.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), k -> new ArrayList<>())
                         .add(new PlacementPart(placement));
    }

    public List<PlacementPart> getPlacementPartsInChunk(int chunkX, int chunkZ)
    {
        return this.partsByChunk.getOrDefault(class_1923.method_8331(chunkX, chunkZ), List.of());
    }

    public void onClientChunkLoad(int chunkX, int chunkZ)
    {
        if (this.getPlacementPartsInChunk(chunkX, chunkZ).isEmpty() == false)
        {
            this.markChunkForRebuild(new class_1923(chunkX, chunkZ));
        }
    }

    public void onClientChunkUnload(int chunkX, int chunkZ)
    {
        WorldSchematic world = this.worldSupplier.get();

        if (world != null)
        {
            this.unloadSchematicChunk(world, chunkX, chunkZ);
        }
    }

    /**
     * Litematica processes its queued chunk rebuilds and unloads here, but this stub does none of
     * that and only refills the budget that hasTimeToExecuteMoreTasks counts down.
     */
    public void processQueuedChunks()
    {
        this.tasksLeft = this.taskBudget;
    }

    protected boolean hasTimeToExecuteMoreTasks()
    {
        return this.tasksLeft-- > 0;
    }

    protected void unloadSchematicChunk(WorldSchematic world, int chunkX, int chunkZ)
    {
        world.getChunkProvider().loaded.remove(class_1923.method_8331(chunkX, chunkZ));
        this.out.println("unload " + chunkX + " " + chunkZ);
    }

    public void markChunkForRebuild(class_1923 pos)
    {
        WorldSchematic world = this.worldSupplier.get();

        if (world != null)
        {
            world.getChunkProvider().loaded.add(class_1923.method_8331(pos.x, pos.z));
        }

        this.out.println("rebuild " + pos.x + " " + pos.z);
    }

    public static class PlacementPart
    {
        public final SchematicPlacement placement;

        public PlacementPart(SchematicPlacement placement)
        {
            this.placement = placement;
        }
    }
}
