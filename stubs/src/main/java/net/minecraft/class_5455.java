package net.minecraft;

/** Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455); recipes take it to build outputs. */
public final class class_5455 {}
