package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): a name and a permission level. */
public final class class_2168 {
    private final String name;
    private final int level;

    public class_2168(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public boolean method_9259(int level) { return this.level >= level; }

    /** Feedback is printed to the console. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println("[" + name + "] " + feedback.get().getString());
    }

    /** Errors are printed to the console. */
    public void method_9213(class_2561 message) {
        System.out.println("[" + name + "] Error: " + message.getString());
    }
}
