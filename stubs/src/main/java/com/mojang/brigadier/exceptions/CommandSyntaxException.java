package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException: unknown, incomplete or refused input. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
