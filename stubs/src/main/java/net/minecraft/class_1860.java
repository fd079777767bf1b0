package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's Recipe (intermediary class_1860): ingredients and one output stack. */
public final class class_1860<C> {
    private final class_1799 output;
    private final List<class_1856> ingredients;

    public class_1860(class_1799 output, class_1856... ingredients) {
        this.output = output;
        this.ingredients = List.of(ingredients);
    }

    public class_1799 method_8110(class_5455 registryManager) { return output; }

    public List<class_1856> method_8117() { return ingredients; }
}
