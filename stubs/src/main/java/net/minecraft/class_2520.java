package net.minecraft;

/** Stand-in for Minecraft's NbtElement (intermediary class_2520): every NBT value has a type id. */
public interface class_2520 {
    /** 4 long, 8 string, 9 list, 10 compound. */
    byte method_10711();
}
