/*
 * Exposes four ChunkRendererSchematicVbo methods through an interface that the renderer is cast
 * to. The dispatcher mixin uses getDistanceSq and deleteGlResources this way to cull renderers out
 * of range.
 */
package com.selvirio.litematicachunklagfix.mixin;

import fi.dy.masa.litematica.render.schematic.ChunkRenderDataSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChunkRendererSchematicVbo.class)
public interface ChunkRendererSchematicVboInvoker
{
    @Invoker("getDistanceSq")
    double lclf$invokeGetDistanceSq();

    @Invoker("deleteGlResources")
    void lclf$invokeDeleteGlResources();

    @Invoker("setNeedsUpdate")
    void lclf$invokeSetNeedsUpdate(boolean needsUpdate);

    @Invoker("getChunkRenderData")
    ChunkRenderDataSchematic lclf$invokeGetChunkRenderData();
}
