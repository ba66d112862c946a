package net.fabricmc.api;

/** Stand-in for the Fabric loader's entrypoint type: the loader calls it once on a dedicated server. */
@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
