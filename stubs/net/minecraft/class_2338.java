// Stand-in for Minecraft's block position and its mutable subclass, with only the members called here.
package net.minecraft;

import java.util.stream.IntStream;

public class class_2338
{
    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2338 method_10062()
    {
        return new class_2338(this.x, this.y, this.z);
    }

    /** Every position of the box from..to, x fastest, then z, then y, as one reused mutable position. */
    public static Iterable<class_2338> method_10097(class_2338 from, class_2338 to)
    {
        int sizeX = to.x - from.x + 1;
        int sizeZ = to.z - from.z + 1;
        int count = sizeX * sizeZ * (to.y - from.y + 1);

        return () -> {
            class_2339 pos = new class_2339(0, 0, 0);
            return IntStream.range(0, count).mapToObj(i -> pos.set(
                    from.x + i % sizeX, from.y + i / (sizeX * sizeZ), from.z + i / sizeX % sizeZ)).iterator();
        };
    }

    @Override
    public String toString()
    {
        return this.x + " " + this.y + " " + this.z;
    }

    public static class class_2339 extends class_2338
    {
        public class_2339(int x, int y, int z)
        {
            super(x, y, z);
        }

        class_2338 set(int x, int y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
