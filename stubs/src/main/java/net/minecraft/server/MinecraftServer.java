/*
 * Builds three objects once; each getter always returns the same one.
 */
package net.minecraft.server;

import net.minecraft.class_1863;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

/** Stand-in for Minecraft's MinecraftServer: its players, recipes and registries. */
public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_1863 recipeManager = new class_1863();
    private final class_5455 registryManager = new class_5455();

    public class_3324 method_3760() { return playerManager; }

    public class_1863 method_3772() { return recipeManager; }

    public class_5455 method_30611() { return registryManager; }
}
