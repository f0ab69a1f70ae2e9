/*
 * Runs whole games through the launcher with scripted commands and compares what they print. The
 * tests cover how chunk load and unload events are merged, deferred, capped per tick and dropped,
 * how renderer culling spreads over several calls, which positions a rebuild visits, and when a
 * chunk may render. run sends the commands as lines and returns the output with carriage returns
 * removed, so the expected strings use plain newlines.
 */
package com.selvirio.litematicachunklagfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.fabricmc.loader.Launcher;

import org.junit.jupiter.api.Test;

/** Each run starts the game through the Fabric Loader stand-in, which applies the mixins. */
class JobsTest
{
    private static String run(String... commands) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.run(new ByteArrayInputStream(String.join("\n", commands).getBytes()), new PrintStream(out, true));
        // println ends lines with the platform separator, so stripping \r lets the expected text
        // use \n on any system.
        return out.toString().replace("\r", "");
    }

    private static String repeat(String format, int times)
    {
        // %<d reuses the previous argument, so repeat("place %d 0\nunload %<d 0\n", 2) gives
        // "place 0 0\nunload 0 0\nplace 1 0\nunload 1 0\n".
        return IntStream.range(0, times).mapToObj(i -> String.format(format, i)).collect(Collectors.joining());
    }

    @Test
    void loadsBecomeOneRebuildOnTheNextTick() throws Exception
    {
        // The two loads of one chunk merge into one rebuild, render prints true before the tick
        // runs it, and the second tick prints nothing.
        assertEquals("true\nrebuild 1 1\n", run("place 1 1", "load 1 1", "load 1 1", "render 1 1", "tick", "tick"));
    }

    @Test
    void loadQueuesNothingWithoutPartOrForLoadedSchematicChunkAndLoadAndUnloadCancelEachOther() throws Exception
    {
        // Chunk 5 5 has no part, and after the first tick 1 1 is already loaded in the schematic
        // world, so the second tick prints nothing.
        assertEquals("rebuild 1 1\n", run("place 1 1", "load 1 1", "tick", "load 1 1", "load 5 5", "tick"));
        // For one chunk, only the last of load and unload runs.
        assertEquals("rebuild 1 1\n", run("place 1 1", "unload 1 1", "load 1 1", "tick"));
        assertEquals("unload 1 1\n", run("place 1 1", "load 1 1", "unload 1 1", "tick"));
    }

    @Test
    void unloadIsDeferredUnlessWholeSchematicsLoadAndIgnoredWithoutPart() throws Exception
    {
        // unload 5 5 has no part and prints nothing, and chunk 1 1 still renders until the tick
        // unloads it.
        assertEquals("true\nunload 1 1\n", run("place 1 1", "unload 1 1", "unload 5 5", "render 1 1", "tick"));
        // With whole schematics loaded, the unload runs at once, before render prints.
        assertEquals("unload 1 1\ntrue\n", run("place 1 1", "set LOAD_ENTIRE_SCHEMATICS true", "unload 1 1", "render 1 1", "tick"));
    }

    @Test
    void tickCapsUnloadsAtTwelveAndRebuildsAtTwo() throws Exception
    {
        // Thirteen chunks are unloaded at z 0 and thirteen loaded at z 9, and one tick runs
        // unloads 0 to 11 first, then rebuilds only x 0 and 1.
        String out = run(repeat("place %d 0\nunload %<d 0\nplace %<d 9\nload %<d 9\n", 13), "tick");
        assertEquals(repeat("unload %d 0\n", 12) + "rebuild 0 9\nrebuild 1 9\n", out);
    }

    @Test
    void tickKeepsChunksNearPlayerStopsWhenOutOfTimeAndDropsAllWithoutWorld() throws Exception
    {
        // The centre of chunk 1 1 is 24 blocks from the player at 0,0, so its unload waits until
        // the player moves away, while 20 20 goes on the first tick.
        assertEquals("unload 20 20\nunload 1 1\n", run("player 0 0", "place 1 1", "place 20 20", "unload 1 1",
                "unload 20 20", "tick", "player 9000 0", "tick"));
        // A budget of 1 lets one task run, so the rebuild waits for the next tick.
        assertEquals("unload 1 1\nrebuild 2 2\n", run("budget 1", "place 1 1", "place 2 2", "unload 1 1", "load 2 2",
                "tick", "budget 9", "tick"));
        // Ticks with no schematic world drop the queue, so nothing runs once the world returns.
        assertEquals("", run("place 1 1", "place 2 2", "unload 1 1", "load 2 2", "world off", "tick", "world on", "tick"));
    }

    @Test
    void cullChecksAtMost160RenderersACallAndResumes() throws Exception
    {
        // View 2 gives 32 blocks, so 1024 squared. Of the chunk centres, (8,8), (24,8) and (8,24)
        // give 128, 640 and 640, while (24,24) already gives 1152, which leaves 3 renderers and
        // 397 deletions.
        String[] out = run("renderers 0 0 19 19", "player 0 0", "view 2", "cull", "cull", "cull").split("\n");
        int deleted = Integer.parseInt(out[0].replaceAll(".* ", ""));
        assertEquals("renderers " + (400 - deleted) + ", gl deletions " + deleted, out[0]);
        assertEquals(true, deleted <= 160 && deleted > 0);
        // At 160 checks a call, two calls cannot cover 400 renderers, so the second line is not
        // final yet.
        assertNotEquals("renderers 3, gl deletions 397", out[1]);
        assertEquals("renderers 3, gl deletions 397", out[2]);
        // The 1600 renderers added mid-pass are kept by the two calls that finish the first pass.
        out = run("renderers 0 0 19 19", "player 0 0", "view 2", "cull", "renderers 20 20 59 59", "cull", "cull").split("\n");
        assertEquals("renderers 1603, gl deletions 397", out[2]);
    }

    @Test
    void rebuildVisitsOnlyDifferingPositionsWithTheCacheOn() throws Exception
    {
        // Chunk 1 1 spans x and z 16 to 31. Only 16 0 16 (stone over air) and 16 0 17 (air over
        // dirt) differ, while 17 0 16 matches, so two positions are visited with the cache on, and
        // it is off afterwards.
        assertEquals("rendered 16 0 16 cache on\nrendered 16 0 17 cache on\nvisited 2, cache off\n",
                run("block 16 0 16 stone", "block 17 0 16 stone", "client 17 0 16 stone", "client 16 0 17 dirt", "rebuild 1 1"));
    }

    @Test
    void chunkRendersOnlyWithBothTogglesAndAnEnabledPlacement() throws Exception
    {
        // The placement in chunk 2 2 is disabled and 3 3 has none, and turning off either toggle
        // also gives false.
        assertEquals("true\nfalse\nfalse\nfalse\nfalse\n", run("place 1 1", "place 2 2 off", "render 1 1", "render 2 2",
                "render 3 3", "set ENABLE_SCHEMATIC_RENDERING false", "render 1 1", "set ENABLE_SCHEMATIC_RENDERING true",
                "set ENABLE_RENDERING false", "render 1 1"));
    }
}
