package net.minecraft;

/** Stand-in for Minecraft's Ingredient (intermediary class_1856): the stacks that fill one recipe slot. */
public final class class_1856 {
    private final class_1799[] stacks;

    public class_1856(class_1799... stacks) {
        this.stacks = stacks;
    }

    public boolean method_8103() { return stacks.length == 0; }

    public class_1799[] method_8105() { return stacks.clone(); }
}
