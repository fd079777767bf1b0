package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Stand-in for Minecraft's CommandManager (intermediary class_2170). */
public final class class_2170 {
    /** Stand-in for RegistrationEnvironment. */
    public enum class_5364 { field_25419, field_25420, field_25421 }

    private class_2170() {}

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }
}
