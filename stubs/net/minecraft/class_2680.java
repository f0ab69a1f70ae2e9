// Stand-in for Minecraft's block state: one shared instance per block name, so states compare by identity.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_2680
{
    private static final Map<String, class_2680> STATES = new ConcurrentHashMap<>();

    public static final class_2680 AIR = of("air");

    private class_2680()
    {
    }

    public static class_2680 of(String name)
    {
        return STATES.computeIfAbsent(name, n -> new class_2680());
    }
}
