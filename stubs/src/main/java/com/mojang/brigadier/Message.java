package com.mojang.brigadier;

/** Stand-in for Brigadier's Message: text for a user. */
public interface Message {
    String getString();
}
