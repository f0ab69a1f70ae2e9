// Stand-in for the Minecraft client: it sets up one fresh game with Litematica's parts, then reads one
// command a line, each standing for one thing the game or Litematica does, and prints what comes of it.
package net.minecraft.client.main;

import com.selvirio.litematicachunklagfix.LitematicaChunkRenderGuards;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.render.schematic.BlockModelRendererSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRenderDispatcherSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;

/**
 * Minecraft's own Main starts the client from command-line arguments, while this one plays a
 * scripted game in which each text command calls the stubbed Litematica parts or the mod directly
 * and prints the result.
 */
public class Main
{
    private static final Map<String, Configs.ConfigBoolean> OPTIONS = Map.of(
            "LOAD_ENTIRE_SCHEMATICS", Configs.Generic.LOAD_ENTIRE_SCHEMATICS,
            "ENABLE_RENDERING", Configs.Visuals.ENABLE_RENDERING,
            "ENABLE_SCHEMATIC_RENDERING", Configs.Visuals.ENABLE_SCHEMATIC_RENDERING);
    private static final Map<String, Boolean> SWITCHES = Map.of("true", true, "false", false, "on", true, "off", false);

    private final PrintStream out;
    private final class_310 client = new class_310();
    private final WorldSchematic world = new WorldSchematic();
    private boolean worldOn = true;
    private final SchematicPlacementManager manager;
    private final ChunkRenderDispatcherSchematic dispatcher = new ChunkRenderDispatcherSchematic();

    private Main(PrintStream out)
    {
        this.out = out;
        this.manager = new SchematicPlacementManager(() -> this.worldOn ? this.world : null, out);
        DataManager.setSchematicPlacementManager(this.manager);
        this.dispatcher.setViewDistanceChunks(this.client.field_1690.viewDistance.value);
        OPTIONS.values().forEach(option -> option.setBooleanValue(option.defaultValue));
        BlockModelRendererSchematic.disableCache();
    }

    /** Plays one fresh game with the commands read from in, printing to out until input ends. */
    public static void run(InputStream in, PrintStream out) throws IOException
    {
        Main game = new Main(out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        for (String line; (line = reader.readLine()) != null; )
        {
            if (line.isBlank() == false)
            {
                try
                {
                    game.command(line.trim().split("\\s+"));
                }
                catch (RuntimeException e)
                {
                    out.println("not a command: " + line.trim());
                }
            }
        }

        out.flush();
    }

    private void command(String[] a)
    {
        switch (a[0] + "/" + a.length)
        {
            case "place/3", "place/4" -> this.manager.addPlacementPart(i(a[1]), i(a[2]),
                    new SchematicPlacement(a.length == 3 || SWITCHES.get(a[3])));
            case "load/3" -> this.manager.onClientChunkLoad(i(a[1]), i(a[2]));
            case "unload/3" -> this.manager.onClientChunkUnload(i(a[1]), i(a[2]));
            case "tick/1" -> this.manager.processQueuedChunks();
            case "player/3" -> {
                this.client.field_1724 = new class_310.Player();
                this.client.field_1724.blockX = i(a[1]);
                this.client.field_1724.blockZ = i(a[2]);
            }
            case "view/2" -> {
                this.client.field_1690.viewDistance.value = i(a[1]);
                this.dispatcher.setViewDistanceChunks(i(a[1]));
            }
            case "budget/2" -> this.manager.taskBudget = i(a[1]);
            case "set/3" -> OPTIONS.get(a[1]).setBooleanValue(SWITCHES.get(a[2]));
            case "world/2" -> this.worldOn = SWITCHES.get(a[1]);
            case "render/3" -> this.out.println(LitematicaChunkRenderGuards.shouldRenderChunk(i(a[1]), i(a[2])));
            case "renderers/5" -> {
                for (int x = i(a[1]); x <= i(a[3]); x++)
                {
                    for (int z = i(a[2]); z <= i(a[4]); z++)
                    {
                        this.dispatcher.getOrCreateRenderer(x, z);
                    }
                }
            }
            case "cull/1" -> {
                this.dispatcher.removeOutOfRangeRenderers();
                this.out.println("renderers " + this.dispatcher.getRendererCount() + ", gl deletions " + this.dispatcher.glDeletions);
            }
            case "block/5", "client/5" -> (a[0].equals("block") ? this.dispatcher.schematicWorldView : this.dispatcher.clientWorldView)
                    .setBlockState(new class_2338(i(a[1]), i(a[2]), i(a[3])), class_2680.of(a[4]));
            case "rebuild/3" -> {
                var renderer = this.dispatcher.getOrCreateRenderer(i(a[1]), i(a[2]));
                renderer.rebuildChunk(null, null);
                var data = renderer.getChunkRenderData();
                data.rendered.forEach(line -> this.out.println("rendered " + line));
                this.out.println("visited " + data.visited + ", cache " + (BlockModelRendererSchematic.isCacheEnabled() ? "on" : "off"));
            }
            default -> throw new IllegalArgumentException();
        }
    }

    private static int i(String s)
    {
        return Integer.parseInt(s);
    }
}
