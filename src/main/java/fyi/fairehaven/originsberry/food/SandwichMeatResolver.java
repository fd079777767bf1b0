/*
 * Tells whether a stack is the sandwichable:sandwich item holding at least one ingredient in the
 * origins:meat item tag, by reading the ingredient list stored in the stack's compound data.
 */
package fyi.fairehaven.originsberry.food;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class SandwichMeatResolver {
    private static final class_2960 SANDWICH_ID = new class_2960("sandwichable", "sandwich");
    private static final class_6862<class_1792> ORIGINS_MEAT = class_6862.method_40092(class_7924.field_41197, new class_2960("origins", "meat"));

    private SandwichMeatResolver() {}

    public static boolean isMeatSandwich(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (!class_7923.field_41178.method_10221(stack.method_7909()).equals(SANDWICH_ID)) return false;

        class_2487 root = stack.method_7969();
        // With no root compound there are no ingredients to check.
        if (root == null) return false;
        // 10 = compound tag type, 9 = list tag type
        class_2487 sandwich = root.method_10573("BlockEntityTag", 10)
                ? root.method_10562("BlockEntityTag") : root;
        if (!sandwich.method_10573("Items", 9)) return false;

        class_2499 items = sandwich.method_10554("Items", 10);
        // Each entry is rebuilt into a stack; the first non-empty one in the meat tag returns
        // true, and an empty list or no match gives false.
        for (int i = 0; i < items.size(); i++) {
            class_1799 ingredient = class_1799.method_7915(items.method_10602(i));
            if (!ingredient.method_7960() && ingredient.method_31573(ORIGINS_MEAT)) return true;
        }
        return false;
    }
}
