package net.minecraft;

/** Stand-in for Minecraft's FoodComponent (intermediary class_4174). */
public final class class_4174 {
    /**
     * Minecraft's FoodComponent also carries alwaysEdible, snack and status effects.
     */
    private final int hunger;
    private final float saturation;
    private final boolean meat;

    public class_4174(int hunger, float saturation, boolean meat) {
        this.hunger = hunger;
        this.saturation = saturation;
        this.meat = meat;
    }

    public int method_19230() { return hunger; }

    public float method_19231() { return saturation; }

    public boolean method_19232() { return meat; }
}
