package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a named player on a server. */
public final class class_3222 {
    private final MinecraftServer server;
    private final String name;

    public class_3222(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public MinecraftServer method_5682() { return server; }

    /** getEntityName */
    public String method_5820() { return name; }
}
