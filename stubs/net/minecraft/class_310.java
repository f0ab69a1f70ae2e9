// Stand-in for the Minecraft client: the one instance, its player (null until there is one) and its options.
package net.minecraft;

public class class_310
{
    private static class_310 instance;

    public Player field_1724;
    public final Options field_1690 = new Options();

    public class_310()
    {
        instance = this;
    }

    public static class_310 method_1551()
    {
        return instance;
    }

    public static class Player
    {
        public int blockX;
        public int blockZ;

        public int method_31477()
        {
            return this.blockX;
        }

        public int method_31479()
        {
            return this.blockZ;
        }
    }

    public static class Options
    {
        public final Option viewDistance = new Option();

        public Option method_42503()
        {
            return this.viewDistance;
        }
    }

    public static class Option
    {
        /**
         * Minecraft's option ignores values outside its allowed range, but this bare field takes
         * any int.
         */
        public int value = 10;

        public int method_41753()
        {
            return this.value;
        }
    }
}
