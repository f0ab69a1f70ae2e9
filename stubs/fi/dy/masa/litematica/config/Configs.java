// Stand-in for Litematica's configs: only the three toggles this mod reads, at their starting values.
package fi.dy.masa.litematica.config;

public class Configs
{
    public static class Generic
    {
        public static final ConfigBoolean LOAD_ENTIRE_SCHEMATICS = new ConfigBoolean(false);
    }

    public static class Visuals
    {
        public static final ConfigBoolean ENABLE_RENDERING = new ConfigBoolean(true);
        public static final ConfigBoolean ENABLE_SCHEMATIC_RENDERING = new ConfigBoolean(true);
    }

    public static class ConfigBoolean
    {
        public final boolean defaultValue;
        private boolean value;

        public ConfigBoolean(boolean defaultValue)
        {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public boolean getBooleanValue()
        {
            return this.value;
        }

        /**
         * Unlike malilib's ConfigBoolean, changing the value here runs no value-changed callback.
         */
        public void setBooleanValue(boolean value)
        {
            this.value = value;
        }
    }
}
