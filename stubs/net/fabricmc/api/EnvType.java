package net.fabricmc.api;

/** Stand-in for the Fabric loader's side names. */
public enum EnvType {
    CLIENT, SERVER
}
