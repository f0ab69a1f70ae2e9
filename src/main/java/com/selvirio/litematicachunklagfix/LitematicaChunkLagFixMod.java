package com.selvirio.litematicachunklagfix;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entry point with nothing to set up, so its initializer stays empty.
 */
public class LitematicaChunkLagFixMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Runtime behavior is provided by mixins in this mod.
    }
}
