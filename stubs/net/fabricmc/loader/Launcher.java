// Stand-in for Fabric Loader, the start: it reads fabric.mod.json, applies the mixin configs it names
// to the game's classes as they load, calls the client entrypoints and hands over to the Minecraft client.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class Launcher
{
    /** Mixin boots once in a JVM; later runs reuse it. */
    private static boolean mixinBooted;

    public static void main(String[] args) throws Exception
    {
        run(System.in, System.out);
    }

    /** Starts one game that reads its commands from in and prints to out. */
    public static synchronized void run(InputStream in, PrintStream out) throws Exception
    {
        JsonObject mod;

        try (Reader reader = new InputStreamReader(Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8))
        {
            mod = new JsonParser().parse(reader).getAsJsonObject();
        }

        if (mixinBooted == false)
        {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

            for (JsonElement config : mod.getAsJsonArray("mixins"))
            {
                Mixins.addConfiguration(config.getAsString());
            }

            mixinBooted = true;
        }

        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
        {
            Class<?> type = Class.forName(entrypoint.getAsString(), true, MixinServiceStandIn.LOADER);
            ((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
        }

        Class.forName("net.minecraft.client.main.Main", true, MixinServiceStandIn.LOADER)
             .getMethod("run", InputStream.class, PrintStream.class)
             .invoke(null, in, out);
    }
}
