package net.minecraft;

/** Stand-in for Minecraft's RegistryKey (intermediary class_5321). */
public record class_5321<T>(class_2960 id) {}
