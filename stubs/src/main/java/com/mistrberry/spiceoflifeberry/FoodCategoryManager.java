/*
 * Builds a fixed list of seven categories of vanilla ids once, in ensureLoaded.
 * categoriesContaining throws until that has run, then returns each category listing the stack's
 * id.
 */
package com.mistrberry.spiceoflifeberry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/** Stand-in for Spice of Lifeberry's FoodCategoryManager, with a few built-in categories. */
public final class FoodCategoryManager {
    private static List<FoodCategory> categories;

    private FoodCategoryManager() {}

    public static synchronized void ensureLoaded() {
        if (categories != null) return;
        categories = List.of(
                new FoodCategory("fruit", Set.of("minecraft:apple", "minecraft:melon_slice", "minecraft:sweet_berries", "minecraft:glow_berries")),
                new FoodCategory("vegetable", Set.of("minecraft:carrot", "minecraft:potato", "minecraft:baked_potato", "minecraft:beetroot")),
                new FoodCategory("heavy_meat", Set.of("minecraft:cooked_beef", "minecraft:cooked_porkchop")),
                new FoodCategory("fish", Set.of("minecraft:cod", "minecraft:salmon", "minecraft:cooked_cod", "minecraft:cooked_salmon")),
                new FoodCategory("sweet", Set.of("minecraft:cookie", "minecraft:pumpkin_pie")),
                new FoodCategory("soup", Set.of("minecraft:mushroom_stew", "minecraft:beetroot_soup", "minecraft:rabbit_stew")),
                new FoodCategory("grain", Set.of("minecraft:bread")));
    }

    public static List<FoodCategory> categoriesContaining(class_1799 stack) {
        if (categories == null) throw new IllegalStateException("Food categories are not loaded");
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        List<FoodCategory> out = new ArrayList<>();
        for (FoodCategory category : categories) if (category.items().contains(id)) out.add(category);
        return out;
    }
}
