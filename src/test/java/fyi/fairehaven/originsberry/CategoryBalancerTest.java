/*
 * Checks CategoryBalancer.pick, which draws up to n foods from a weight map so that no two picks
 * share a category. Categories are weighted by the average weight of their foods, and recent
 * categories are scaled by the given multipliers. Invalid weights and blank or missing categories
 * take no part in the draw. Every call shares one seeded Random.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.food.CategoryBalancer;
import java.util.*;
import org.junit.jupiter.api.Test;

class CategoryBalancerTest {
    static final Random R = new Random(42);

    static List<String> pick(Map<String, Double> w, Map<String, String> c, int n, List<String> recent, double... mult) {
        // Argument order for pick is weights, categories, count, random source, recent categories,
        // then one multiplier per recency position.
        return CategoryBalancer.pick(w, c, n, R, recent, mult);
    }

    @Test
    void oneFoodPerCategoryAndNoneForNonPositiveCount() {
        Map<String, Double> w = Map.of("a1", 1.0, "a2", 1.0, "b", 1.0, "c", 1.0);
        Map<String, String> c = Map.of("a1", "A", "a2", "A", "b", "B", "c", "C");
        for (int i = 0; i < 50; i++) {
            List<String> got = pick(w, c, 5, List.of());
            // Four foods fall in three categories, so asking for five yields three: the second A
            // food can never join.
            assertEquals(3, got.size());
            assertEquals(3, got.stream().map(c::get).distinct().count());
        }
        // A count of zero or below gives an empty list rather than an error.
        assertEquals(List.of(), pick(w, c, 0, List.of()));
        assertEquals(List.of(), pick(w, c, -1, List.of()));
    }

    @Test
    void zeroRecencyDefersCategoryUntilOnlyItRemains() {
        Map<String, Double> w = Map.of("a", 1.0, "b", 1.0);
        Map<String, String> c = Map.of("a", "A", "b", "B");
        // A multiplier of 0 on recent category A gives it zero weight while B remains. Once B is
        // taken, A is still picked as the only category left, so the order is always b then a.
        for (int i = 0; i < 50; i++) assertEquals(List.of("b", "a"), pick(w, c, 2, List.of("A"), 0));
    }

    @Test
    void badWeightsAndCategoriesIgnored() {
        Map<String, Double> w = new LinkedHashMap<>();
        Map<String, String> c = new HashMap<>();
        // The NaN, infinite, negative and null weights each sit in their own category, so only the
        // weight itself can exclude them.
        Object[][] bad = {{"nan", Double.NaN}, {"inf", Double.POSITIVE_INFINITY}, {"neg", -1.0}, {"nul", null}};
        for (Object[] b : bad) {
            w.put((String) b[0], (Double) b[1]);
            c.put((String) b[0], "X" + b[0]);
        }
        w.put("nocat", 1.0);
        w.put("blank", 1.0);
        c.put("blank", " ");
        w.put("ok", 1.0);
        c.put("ok", "OK");
        // nocat has no category and blank has a whitespace-only one, so even with room for ten
        // only "ok" is ever picked.
        for (int i = 0; i < 20; i++) assertEquals(List.of("ok"), pick(w, c, 10, List.of()));
    }

    /** Categories weigh by their foods' average; inside one, each food by its raw weight. */
    @Test
    void categoryByAverageFoodByRawWeight() {
        Map<String, Double> w = Map.of("a", 1.0, "b", 3.0, "c", 2.0);
        Map<String, String> c = Map.of("a", "A", "b", "A", "c", "C");
        Map<String, Integer> n = new HashMap<>();
        // A averages (1+3)/2 = 2 and C weighs 2, so each category wins half the draws. Inside A, a
        // takes 1/4 and b takes 3/4, giving expected counts of 1000, 3000 and 4000 out of 8000.
        for (int i = 0; i < 8000; i++) n.merge(pick(w, c, 1, List.of()).get(0), 1, Integer::sum);
        assertEquals(1000, n.get("a"), 150);
        assertEquals(3000, n.get("b"), 200);
        assertEquals(4000, n.get("c"), 200);
    }
}
