package net.minecraft;

/** Stand-in for Minecraft's player list; the stand-in host has no players, so saving them writes nothing. */
public class class_3324 {
    public void method_14617() {
    }
}
