package net.minecraft;

/** Stand-in for Minecraft's ItemStack (intermediary class_1799): one item with optional NBT. */
public final class class_1799 {
    private final class_1792 item;
    private class_2487 nbt;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** Empty for the air item. */
    public boolean method_7960() {
        return item == null || class_7923.field_41178.method_10221(item).equals(class_7923.AIR_ID);
    }

    public class_1792 method_7909() { return item; }

    public class_2487 method_7969() { return nbt; }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isInTag(item, tag);
    }

    /** Reads "id" (an unknown id gives the air item) and the optional "tag" compound. */
    public static class_1799 method_7915(class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id));
        if (nbt.method_10573("tag", 10)) stack.nbt = nbt.method_10562("tag");
        return stack;
    }
}
