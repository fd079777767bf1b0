package net.minecraft;

import java.util.ArrayList;

/** Stand-in for Minecraft's NbtList (intermediary class_2499). */
public final class class_2499 extends ArrayList<class_2520> implements class_2520 {
    @Override
    public byte method_10711() { return 9; }

    /** The string at the index, or "" when it holds no string. */
    public String method_10608(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2519 s ? s.value() : "";
    }

    /** The compound at the index, or an empty one when it holds none. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }
}
