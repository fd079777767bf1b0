package fyi.fairehaven.originsberry.food;

import com.mistrberry.spiceoflifeberry.PlayerCravings;

import fyi.fairehaven.originsberry.config.CompatConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;

/**
 * Stores recently selected primary categories separately from the per-food
 * cooldown history, newest first.
 */
public final class CategoryHistory {
    private static final String KEY = "OriginsBerryRecentPrimaryCategories";
    private CategoryHistory() {
    }

    /**
     * Returns at most categoryHistoryLength entries, clamped to 0..32 and newest first. A length
     * of 0 gives an empty list.
     */
    public static List<String> recent(class_3222 player) {
        // 8 is the NBT string element type
        class_2499 list = PlayerCravings.root(player).method_10554(KEY, 8);
        int limit = Math.max(0, Math.min(32, CompatConfig.active().categoryHistoryLength));
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.size() && values.size() < limit; i++) {
            values.add(list.method_10608(i));
        }
        return values;
    }

    public static void record(class_3222 player, List<String> selectedFoods) {
        if (selectedFoods == null || selectedFoods.isEmpty()) return;
        // A length of 0 turns recording off and leaves the stored list as it is.
        int limit = Math.max(0, Math.min(32, CompatConfig.active().categoryHistoryLength));
        if (limit == 0) return;

        // Read before rewriting; this list is already cut to the limit.
        List<String> oldValues = recent(player);
        List<String> newValues = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();

        // De-duplicate categories, then place all newly-selected categories in
        // front of the old history.
        for (String foodId : selectedFoods) {
            if (foodId == null) continue;
            CompatConfig.FoodOverride override = CompatConfig.effectiveFood(foodId);
            // Foods with no override or no primary category add nothing to the history.
            if (override == null || override.primaryCategory == null) continue;
            String category = override.primaryCategory.name();
            // Inserting at the front puts later foods first. Foods in categories A then B give [B,
            // A, ...old].
            if (seen.add(category)) newValues.add(0, category);
        }
        if (newValues.isEmpty()) return;
        // Old entries that were picked again move to the front and are not kept twice.
        for (String old : oldValues) if (seen.add(old)) newValues.add(old);

        class_2499 list = new class_2499();
        for (int i = 0; i < Math.min(limit, newValues.size()); i++) {
            list.add(class_2519.method_23256(newValues.get(i)));
        }
        PlayerCravings.root(player).method_10566(KEY, list);
    }
}
