// Stand-in for Fabric Loader's client entrypoint type, written from its one implementer here.
package net.fabricmc.api;

public interface ClientModInitializer
{
    void onInitializeClient();
}
