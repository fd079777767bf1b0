package net.minecraft;

/** Stand-in for Minecraft's Registries (intermediary class_7923): the item registry, defaulted to air. */
public final class class_7923 {
    public static final class_2960 AIR_ID = new class_2960("minecraft", "air");
    public static final class_2378<class_1792> field_41178 = new class_2378<>(AIR_ID);

    static {
        class_2378.method_10230(field_41178, AIR_ID, new class_1792(null));
    }

    private class_7923() {}
}
