/*
 * Stand-in for Fabric loader's ClientModInitializer (host not available here): the interface of a
 * "client" entry point, which the stand-in launcher calls once the mod is loaded.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
