package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft's RecipeManager (intermediary class_1863). */
public final class class_1863 {
    private final List<class_1860<?>> recipes = new ArrayList<>();

    /** Host side: adds a recipe. */
    public void add(class_1860<?> recipe) { recipes.add(recipe); }

    public Collection<class_1860<?>> method_8126() { return List.copyOf(recipes); }
}
