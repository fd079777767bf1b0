package net.minecraft;

/** Stand-in for Minecraft's Item (intermediary class_1792): an item is a food when it has a food component. */
public class class_1792 {
    private final class_4174 food;

    public class_1792(class_4174 food) {
        this.food = food;
    }

    public class_4174 method_19264() { return food; }

    public boolean method_19263() { return food != null; }

    public class_1799 method_7854() { return new class_1799(this); }
}
