// Stand-in for Litematica's chunk cache: a view of block states by position, air where nothing is set.
package fi.dy.masa.litematica.render.schematic;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

public class ChunkCacheSchematic
{
    /** Keyed by the position's "X Y Z" text, so a mutable position finds what an immutable one set. */
    private final Map<String, class_2680> states = new HashMap<>();

    public class_2680 method_8320(class_2338 pos)
    {
        return this.states.getOrDefault(pos.toString(), class_2680.AIR);
    }

    public void setBlockState(class_2338 pos, class_2680 state)
    {
        this.states.put(pos.toString(), state);
    }
}
