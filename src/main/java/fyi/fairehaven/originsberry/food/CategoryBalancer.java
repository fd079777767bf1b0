/*
 * Picks up to count foods, each from a different primary category, with two weighted draws per
 * slot: first a category, then a food inside it. Each slot rebuilds the candidate categories from
 * foods that have a positive finite weight and a non-blank category not yet used. Each category is
 * weighted by the mean weight of its foods, scaled by its recent-history multiplier, and drawn
 * with the shared weighted helper. If the multipliers leave nothing drawable, the slot redraws on
 * the unscaled means. The list stops short when no category remains or a draw fails.
 */
package fyi.fairehaven.originsberry.food;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Selects unique primary categories before choosing foods inside each category.
 *
 * <p>Each category is weighted by the average weight of its foods, so the number
 * of foods in a category does not raise its chance of being selected. Recent
 * categories are scaled by a multiplier so they remain possible but are less
 * likely when alternatives exist.</p>
 */
public final class CategoryBalancer {
    private CategoryBalancer() {
    }

    /**
     * A count of zero or less returns an empty list, as does a map with no usable food. The result
     * holds at most one food per category, in draw order.
     */
    public static List<String> pick(Map<String, Double> foodWeights,
                                    Map<String, String> foodToCategory,
                                    int count,
                                    Random random,
                                    List<String> orderedRecentCategories,
                                    double[] recentCategoryMultipliers) {
        if (foodWeights == null || foodToCategory == null || random == null
                || orderedRecentCategories == null || recentCategoryMultipliers == null) {
            throw new IllegalArgumentException("null argument");
        }

        List<String> selected = new ArrayList<>();
        Set<String> usedCategories = new HashSet<>();
        for (int slot = 0; slot < count; slot++) {
            // Rebuilt every slot so that categories used by earlier slots drop out. LinkedHashMap
            // keeps foodWeights' iteration order, which fixes the order weighted() walks for a
            // given Random.
            Map<String, List<String>> remaining = new LinkedHashMap<>();
            for (Map.Entry<String, Double> food : foodWeights.entrySet()) {
                Double weightValue = food.getValue();
                String category = foodToCategory.get(food.getKey());
                if (category == null || category.isBlank() || usedCategories.contains(category)
                        || weightValue == null || !Double.isFinite(weightValue) || weightValue <= 0.0D) {
                    continue;
                }
                remaining.computeIfAbsent(category, ignored -> new ArrayList<>()).add(food.getKey());
            }
            if (remaining.isEmpty()) {
                break;
            }

            Map<String, Double> categoryWeights = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : remaining.entrySet()) {
                double independentAverageWeight = 0.0D;
                for (String food : e.getValue()) {
                    // Mean weight: foods weighing 2 and 4 give 2/2 + 4/2 = 3, so a category of two
                    // foods competes equally with a single food of weight 3.
                    independentAverageWeight += foodWeights.get(food) / e.getValue().size();
                }
                int recentIndex = orderedRecentCategories.indexOf(e.getKey());
                // Position i in the recent list uses multiplier i. Categories absent from the
                // list, or placed past the array's end, keep their full weight.
                if (recentIndex >= 0 && recentIndex < recentCategoryMultipliers.length) {
                    double multiplier = recentCategoryMultipliers[recentIndex];
                    if (!Double.isFinite(multiplier)) multiplier = 1.0D;
                    // Non-finite multipliers count as 1 and the rest are clamped to 0..1, so
                    // recency can lower or zero a weight but never raise it. A mean of 3 with
                    // multiplier 0.5 weighs 1.5.
                    multiplier = Math.max(0.0D, Math.min(1.0D, multiplier));
                    independentAverageWeight *= multiplier;
                }
                categoryWeights.put(e.getKey(), independentAverageWeight);
            }

            String category = weighted(categoryWeights, random);
            if (category == null) {
                // Recent-category multipliers are guidance, not a veto. If they
                // zeroed out every remaining category, fall back to the plain
                // candidate-average weights.
                categoryWeights.replaceAll((remainingCategory, preliminary) -> {
                    List<String> foods = remaining.get(remainingCategory);
                    double sum = 0.0D;
                    for (String food : foods) sum += foodWeights.get(food) / foods.size();
                    return sum;
                });
                category = weighted(categoryWeights, random);
            }
            // weighted() returns null only when the total is not a positive finite number, such as
            // when summed means overflow. Selection then ends with what was already chosen.
            if (category == null) {
                break;
            }

            Map<String, Double> foodsInCategory = new LinkedHashMap<>();
            for (String food : remaining.get(category)) {
                foodsInCategory.put(food, foodWeights.get(food));
            }
            // The food draw uses the raw food weights, all positive and finite after the filter
            // above.
            String food = weighted(foodsInCategory, random);
            if (food == null) {
                break;
            }
            selected.add(food);
            usedCategories.add(category);
        }
        return selected;
    }

    /**
     * Returns null when the total is not a positive finite number. Otherwise it draws a point in
     * [0, total) and subtracts each positive weight until the point goes below zero. For example,
     * weights {a:1, b:3} with nextDouble 0.5 give 2, then 1 after a, then -2 at b, so b wins. The
     * last positive key is kept as a fallback in case rounding leaves the point at or above zero
     * after the final entry.
     */
    private static String weighted(Map<String, Double> weights, Random random) {
        double total = 0.0D;
        for (double value : weights.values()) total += value;
        if (total <= 0.0D || !Double.isFinite(total)) return null;
        double selected = random.nextDouble() * total;
        String fallback = null;
        for (Map.Entry<String, Double> e : weights.entrySet()) {
            if (e.getValue() <= 0.0D) continue;
            fallback = e.getKey();
            selected -= e.getValue();
            if (selected < 0.0D) return e.getKey();
        }
        return fallback;
    }
}
