package net.minecraft;

/** Stand-in for Minecraft's login handler, made for each login attempt; the login itself is not modelled. */
public class class_3248 {
}
