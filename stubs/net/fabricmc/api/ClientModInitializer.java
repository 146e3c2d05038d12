package net.fabricmc.api;

/**
 * Stand-in for Fabric's client entrypoint type, called once as the game starts.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
