// Stand-in for Minecraft's chunk position, with only the members this mod and stubs/ call.
package net.minecraft;

public class class_1923
{
    public final int x;
    public final int z;

    public class_1923(int x, int z)
    {
        this.x = x;
        this.z = z;
    }

    /** Packs x into the low and z into the high 32 bits. */
    public static long method_8331(int x, int z)
    {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    public static int method_8325(long packed)
    {
        return (int) packed;
    }

    public static int method_8332(long packed)
    {
        return (int) (packed >>> 32);
    }
}
