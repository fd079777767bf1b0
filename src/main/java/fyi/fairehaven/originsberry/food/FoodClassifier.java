/*
 * Builds a set of FoodTrait values for an item id string by adding traits from several sources to
 * one EnumSet: the method_19232 flag, optional category hints from FoodCategoryManager, common c:
 * and forge: item tags, traits inherited from the ingredients of recipes producing the item,
 * exact-id rules, matches on the id path, and rules that combine earlier traits with hunger. Every
 * step only adds traits, so order matters only where a step reads traits set before it. Per-server
 * caches hold a recipe index by output id and stored top-level results, rebuilt when the server's
 * recipe manager instance changes.
 */
package fyi.fairehaven.originsberry.food;

import com.mistrberry.spiceoflifeberry.FoodCategory;
import com.mistrberry.spiceoflifeberry.FoodCategoryManager;

import fyi.fairehaven.originsberry.config.CompatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1863;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Classifies foods on demand for the current server. Known berry SoL categories
 * are accepted as hints, but recipe inheritance, shared tags, exact item fixes,
 * and ID fallbacks remain the authority for third-party content.
 */
public final class FoodClassifier {
    /**
     * Ingredients are followed at most two levels: the top-level call runs at depth 0, its
     * ingredients at depth 1 and theirs at depth 2, where the depth < 2 check stops further
     * recursion.
     */
    private static final int MAX_RECIPE_DEPTH = 2;
    /**
     * Weak keys let a discarded server's cache be collected, and the synchronized wrapper guards
     * each single get and put.
     */
    private static final Map<MinecraftServer, ServerCache> SERVER_CACHES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * One server's state: recipeManager is the instance the index was built from, recipesByOutput
     * maps an output item id to each recipe producing it, and classifications maps a raw id string
     * to its top-level result.
     */
    private record ServerCache(class_1863 recipeManager,
                               Map<class_2960, List<class_1860<?>>> recipesByOutput,
                               Map<String, EnumSet<FoodTrait>> classifications) {}

    private FoodClassifier() {}

    /**
     * A hit returns a copy so callers cannot alter the stored set, and a miss classifies from
     * depth 0 with a fresh visiting set and stores a copy; with no player or no server the call
     * runs uncached and without recipe inheritance.
     */
    public static EnumSet<FoodTrait> classify(class_3222 player, String raw) {
        MinecraftServer server = player == null ? null : player.method_5682();
        ServerCache cache = server == null ? null : cacheFor(server);
        if (cache != null) {
            EnumSet<FoodTrait> cached = cache.classifications().get(raw);
            if (cached != null) return EnumSet.copyOf(cached);
        }
        EnumSet<FoodTrait> result = classify(player, raw, 0, new HashSet<>(), cache);
        if (cache != null) cache.classifications().put(raw, EnumSet.copyOf(result));
        return result;
    }

    /**
     * Without a player, recipe inheritance is skipped and nothing is cached.
     */
    public static EnumSet<FoodTrait> classify(String raw) {
        return classify(null, raw, 0, new HashSet<>(), null);
    }

    /**
     * visiting holds the ids on the current recursion path, so a cycle such as A made from B made
     * from A stops when A would be entered twice.
     */
    private static EnumSet<FoodTrait> classify(class_3222 player, String raw, int depth,
                                               Set<String> visiting, ServerCache cache) {
        EnumSet<FoodTrait> traits = EnumSet.noneOf(FoodTrait.class);
        class_2960 id = class_2960.method_12829(raw);
        // An unparsable id gives an empty set, as does an id already on the path.
        if (id == null || !visiting.add(raw)) return traits;

        class_1792 item = class_7923.field_41178.method_10223(id);
        class_1799 stack = item.method_7854();
        // Stops with no traits when method_7960 is true for the default stack or method_19263 is
        // false, so the steps below only see items passing both checks.
        if (stack.method_7960() || !item.method_19263()) return traits;

        if (item.method_19264() != null && item.method_19264().method_19232()) {
            traits.add(FoodTrait.MEAT);
        }

        // Catching Throwable rather than Exception also covers linkage errors if the category
        // classes cannot be loaded, so the remaining sources still run.
        try {
            FoodCategoryManager.ensureLoaded();
            for (FoodCategory category : FoodCategoryManager.categoriesContaining(stack)) {
                applyBerryCategory(traits, category.id());
            }
        } catch (Throwable ignored) {
            // Category hints are optional; lookup failures are ignored.
        }

        applyCommonTags(stack, traits);
        // Inheritance needs a player to reach the server and stops at MAX_RECIPE_DEPTH.
        if (player != null && depth < MAX_RECIPE_DEPTH) {
            inheritFromRecipes(player, id, traits, depth, visiting, cache);
        }
        applyExactItemTraits(id, traits);
        applyIdFallback(id, traits);
        // Runs last because COOKED_MEAT, HEARTY and BASIC_RAW depend on traits every earlier step
        // added.
        applyRuntimeFoodTraits(item, id, traits);

        // Fishing exclusivity is looked up by the raw string as passed in, not by the parsed id.
        if (CompatConfig.isFishingExclusive(raw)) traits.add(FoodTrait.FISHING_EXCLUSIVE);
        // Leaving the path lets another branch of the same top-level call classify this id again.
        visiting.remove(raw);
        return traits;
    }

    /**
     * Lower-cases the category id and turns hyphens and spaces into underscores before substring
     * tests; for example "Heavy-Meat" becomes "heavy_meat" and adds MEAT, while "seafood_soup"
     * adds SEAFOOD, MEAT, SOUP_STEW, COOKED_MEAL and PREPARED. A null id adds nothing.
     */
    private static void applyBerryCategory(EnumSet<FoodTrait> t, String categoryId) {
        if (categoryId == null) return;
        String c = categoryId.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        if (has(c, "fish", "seafood")) { t.add(FoodTrait.SEAFOOD); t.add(FoodTrait.MEAT); }
        if (has(c, "heavy_meat", "meat")) t.add(FoodTrait.MEAT);
        if (has(c, "fruit")) t.add(FoodTrait.FRUIT);
        if (has(c, "vegetable")) t.add(FoodTrait.VEGETABLE);
        if (has(c, "sweet")) t.add(FoodTrait.SWEET);
        if (has(c, "drink", "watery")) t.add(FoodTrait.DRINK);
        if (has(c, "soup")) { t.add(FoodTrait.SOUP_STEW); t.add(FoodTrait.COOKED_MEAL); t.add(FoodTrait.PREPARED); }
        if (has(c, "baked")) { t.add(FoodTrait.BAKED); t.add(FoodTrait.PREPARED); }
        // Grain counts as BAKED only, without PREPARED.
        if (has(c, "grain")) t.add(FoodTrait.BAKED);
    }

    /**
     * A tag may sit in two groups: c:foods/candy adds SWEET from the sweets group and CANDY with
     * SWEET from the candy group.
     */
    private static void applyCommonTags(class_1799 stack, EnumSet<FoodTrait> t) {
        if (inAnyTag(stack, "c:foods/fish", "c:foods/seafood", "forge:foods/fish", "forge:foods/seafood",
                "c:raw_fishes", "forge:raw_fishes")) { t.add(FoodTrait.SEAFOOD); t.add(FoodTrait.MEAT); }
        if (inAnyTag(stack, "c:foods/meat", "c:foods/cooked_meat", "c:foods/raw_meat",
                "forge:foods/meat", "forge:foods/cooked_meat", "forge:foods/raw_meat")) t.add(FoodTrait.MEAT);
        if (inAnyTag(stack, "c:foods/fruits", "c:foods/fruit", "forge:foods/fruits", "forge:foods/fruit")) t.add(FoodTrait.FRUIT);
        if (inAnyTag(stack, "c:foods/vegetables", "c:foods/vegetable", "forge:foods/vegetables", "forge:foods/vegetable")) t.add(FoodTrait.VEGETABLE);
        if (inAnyTag(stack, "c:foods/berries", "c:berries", "forge:foods/berries", "forge:berries")) t.add(FoodTrait.BERRY);
        if (inAnyTag(stack, "c:foods/sweets", "c:foods/candy", "forge:foods/sweets")) t.add(FoodTrait.SWEET);
        if (inAnyTag(stack, "c:foods/candy", "c:candy", "forge:foods/candy")) { t.add(FoodTrait.CANDY); t.add(FoodTrait.SWEET); }
        if (inAnyTag(stack, "c:foods/soups", "c:foods/stews", "forge:foods/soups", "forge:foods/stews")) {
            t.add(FoodTrait.SOUP_STEW); t.add(FoodTrait.COOKED_MEAL); t.add(FoodTrait.PREPARED);
        }
        if (inAnyTag(stack, "c:foods/bread", "c:foods/baked", "forge:foods/bread", "forge:foods/baked")) t.add(FoodTrait.BAKED);
        if (inAnyTag(stack, "c:drinks", "c:foods/drinks", "forge:drinks", "forge:foods/drinks")) t.add(FoodTrait.DRINK);
        if (inAnyTag(stack, "c:foods/golden", "forge:foods/golden")) t.add(FoodTrait.GOLD_ASSOCIATED);
        if (inAnyTag(stack, "c:foods/dairy", "c:milk", "forge:foods/dairy", "forge:milk")) {
            t.add(FoodTrait.DAIRY); t.add(FoodTrait.ANIMAL_PRODUCT);
        }
        if (inAnyTag(stack, "c:foods/eggs", "c:eggs", "forge:foods/eggs", "forge:eggs")) {
            t.add(FoodTrait.EGG); t.add(FoodTrait.ANIMAL_PRODUCT);
        }
        if (inAnyTag(stack, "c:foods/honey", "forge:foods/honey")) { t.add(FoodTrait.HONEY); t.add(FoodTrait.ANIMAL_PRODUCT); }
        if (inAnyTag(stack, "c:foods/spicy", "forge:foods/spicy")) t.add(FoodTrait.SPICY);
    }

    /**
     * Returns true on the first listed tag holding the stack; an entry that fails to parse is
     * skipped.
     */
    private static boolean inAnyTag(class_1799 stack, String... ids) {
        for (String raw : ids) {
            class_2960 id = class_2960.method_12829(raw);
            if (id != null && stack.method_31573(class_6862.method_40092(class_7924.field_41197, id))) return true;
        }
        return false;
    }

    /**
     * Reuses the stored cache only while the server returns the same recipe manager instance,
     * compared by identity; otherwise it indexes every recipe anew and starts an empty result map,
     * dropping results computed against old recipes.
     */
    private static ServerCache cacheFor(MinecraftServer server) {
        class_1863 manager = server.method_3772();
        ServerCache existing = SERVER_CACHES.get(server);
        if (existing != null && existing.recipeManager() == manager) return existing;

        Map<class_2960, List<class_1860<?>>> byOutput = new HashMap<>();
        for (class_1860<?> recipe : manager.method_8126()) {
            try {
                // Recipes with an empty output are left out, and a recipe whose output lookup
                // throws is skipped so the others still get indexed.
                class_1799 output = recipe.method_8110(server.method_30611());
                if (output.method_7960()) continue;
                class_2960 outputId = class_7923.field_41178.method_10221(output.method_7909());
                // Several recipes can make the same item, so each output id maps to a list.
                byOutput.computeIfAbsent(outputId, ignored -> new ArrayList<>()).add(recipe);
            } catch (Throwable ignored) {}
        }
        ServerCache created = new ServerCache(manager, byOutput, new HashMap<>());
        SERVER_CACHES.put(server, created);
        return created;
    }

    /**
     * For each recipe producing outputId, classifies every candidate of every usable ingredient
     * one level deeper and unions the results, then copies only source traits such as MEAT or
     * FRUIT into t; traits like SWEET or BAKED are not inherited.
     */
    private static void inheritFromRecipes(class_3222 player, class_2960 outputId,
                                           EnumSet<FoodTrait> t, int depth,
                                           Set<String> visiting, ServerCache cache) {
        MinecraftServer server = player.method_5682();
        if (server == null || cache == null) return;
        List<class_1860<?>> recipes = cache.recipesByOutput().get(outputId);
        if (recipes == null || recipes.isEmpty()) return;

        for (class_1860<?> recipe : recipes) {
            // Counts slots that are non-null with method_8103 false, not candidates, so a slot
            // accepting three different items counts once.
            int ingredientSlots = 0;
            // Gathered per recipe so each recipe's traits and slot count are judged on their own.
            EnumSet<FoodTrait> inherited = EnumSet.noneOf(FoodTrait.class);
            for (class_1856 ingredient : recipe.method_8117()) {
                if (ingredient == null || ingredient.method_8103()) continue;
                ingredientSlots++;
                for (class_1799 candidate : ingredient.method_8105()) {
                    if (candidate.method_7960()) continue;
                    class_2960 ingredientId = class_7923.field_41178.method_10221(candidate.method_7909());
                    String ingredientRaw = ingredientId.toString();
                    // Skips ids already on the path, so a recipe using its own output or an
                    // ancestor does not recurse into it.
                    if (visiting.contains(ingredientRaw)) continue;
                    // Not cached: an ingredient's result is cut by depth and path, and the cache
                    // holds top-level results only.
                    inherited.addAll(classify(player, ingredientRaw, depth + 1, visiting, cache));
                }
            }
            copyIfPresent(inherited, t, FoodTrait.MEAT, FoodTrait.SEAFOOD, FoodTrait.DAIRY,
                    FoodTrait.EGG, FoodTrait.HONEY, FoodTrait.ANIMAL_PRODUCT, FoodTrait.FRUIT,
                    FoodTrait.VEGETABLE, FoodTrait.BERRY, FoodTrait.GOLD_ASSOCIATED, FoodTrait.SPICY);
            // Example: a recipe with a slot whose candidate is classified FRUIT plus one other
            // slot passes FRUIT on and marks the output COOKED_MEAL and PREPARED; a one-slot
            // recipe passes traits but adds neither.
            if (ingredientSlots >= 2) { t.add(FoodTrait.COOKED_MEAL); t.add(FoodTrait.PREPARED); }
        }
    }

    private static void copyIfPresent(EnumSet<FoodTrait> from, EnumSet<FoodTrait> to, FoodTrait... traits) {
        for (FoodTrait trait : traits) if (from.contains(trait)) to.add(trait);
    }

    /**
     * Any item in the golden_foods namespace is GOLD_ASSOCIATED whatever its path, and two
     * minecraft ids get fixed traits.
     */
    private static void applyExactItemTraits(class_2960 id, EnumSet<FoodTrait> t) {
        if (id.method_12836().equals("golden_foods")) t.add(FoodTrait.GOLD_ASSOCIATED);
        if (id.equals(new class_2960("minecraft", "honey_bottle"))) { t.add(FoodTrait.HONEY); t.add(FoodTrait.ANIMAL_PRODUCT); }
        if (id.equals(new class_2960("minecraft", "glow_berries"))) {
            t.add(FoodTrait.GLOW_BERRY); t.add(FoodTrait.BERRY); t.add(FoodTrait.FRUIT);
        }
    }

    /**
     * Uses has for substring matches on the lower-cased path and token where only a whole
     * underscore-separated word should count: "eggplant" is not EGG, and "steak" adds MEAT but not
     * DRINK even though it contains "tea".
     */
    private static void applyIdFallback(class_2960 id, EnumSet<FoodTrait> t) {
        String s = id.method_12832().toLowerCase(Locale.ROOT);

        // For example "cooked_salmon" matches "salmon" and gets SEAFOOD and MEAT.
        if (has(s, "cod", "salmon", "tuna", "shrimp", "prawn", "crab", "lobster", "squid", "fish", "seafood", "sushi")) {
            t.add(FoodTrait.SEAFOOD); t.add(FoodTrait.MEAT);
        }
        if (has(s, "beef", "pork", "chicken", "mutton", "rabbit", "venison", "bacon", "sausage", "meat", "steak", "ham")) t.add(FoodTrait.MEAT);
        if (has(s, "milk", "cheese", "cream", "butter", "yogurt", "yoghurt")) { t.add(FoodTrait.DAIRY); t.add(FoodTrait.ANIMAL_PRODUCT); }
        if (token(s, "egg") || token(s, "eggs") || has(s, "omelet", "omelette")) { t.add(FoodTrait.EGG); t.add(FoodTrait.ANIMAL_PRODUCT); }
        if (has(s, "honey")) { t.add(FoodTrait.HONEY); t.add(FoodTrait.ANIMAL_PRODUCT); }
        if (has(s, "spicy", "chili", "chilli", "jalapeno", "pepper_hot", "hot_sauce", "cayenne")) t.add(FoodTrait.SPICY);
        if (has(s, "berry", "berries")) t.add(FoodTrait.BERRY);
        if (has(s, "apple", "melon", "orange", "lemon", "lime", "peach", "pear", "cherry", "grape", "banana", "fruit")) t.add(FoodTrait.FRUIT);
        if (has(s, "carrot", "potato", "cabbage", "onion", "tomato", "beet", "vegetable", "pumpkin")) t.add(FoodTrait.VEGETABLE);
        if (has(s, "cake", "cookie", "candy", "chocolate", "pie", "sweet", "donut", "doughnut", "confection", "marshmallow",
                "caramel", "toffee", "lollipop") || token(s, "tart")) t.add(FoodTrait.SWEET);
        // The CANDY list is separate from the SWEET list, so "gummy" adds CANDY and SWEET though
        // SWEET's own list lacks it.
        if (has(s, "candy", "confection", "marshmallow", "caramel", "toffee", "lollipop", "gummy")) {
            t.add(FoodTrait.CANDY); t.add(FoodTrait.SWEET);
        }
        if (token(s, "tea") || token(s, "ale") || has(s, "coffee", "juice", "wine", "beer", "cider", "brew", "drink", "smoothie")) t.add(FoodTrait.DRINK);

        // Drinks from the Brewery and HerbalBrews namespaces also count as brews.
        if (id.method_12836().contains("brewery") && t.contains(FoodTrait.DRINK)) t.add(FoodTrait.BREW);
        if (id.method_12836().contains("herbalbrews") && t.contains(FoodTrait.DRINK)) t.add(FoodTrait.BREW);

        if (has(s, "soup", "stew", "chowder", "broth")) {
            t.add(FoodTrait.SOUP_STEW); t.add(FoodTrait.COOKED_MEAL); t.add(FoodTrait.PREPARED);
        }
        if (has(s, "bread", "pie", "cake", "baked", "toast") || token(s, "tart")) {
            t.add(FoodTrait.BAKED); t.add(FoodTrait.PREPARED);
        }
        if (has(s, "meal", "platter", "dinner", "roast", "stew", "soup", "sandwich", "burger",
                "pasta", "noodle", "curry", "rice", "skillet", "plate")) {
            t.add(FoodTrait.COOKED_MEAL); t.add(FoodTrait.PREPARED);
        }
        // "gold_" and "_gold" need the underscore, so "marigold" does not match while
        // "gold_carrot" does; "golden" matches anywhere.
        if (has(s, "golden", "gold_", "_gold", "gilded")) t.add(FoodTrait.GOLD_ASSOCIATED);
    }

    /**
     * Example with a threshold of 6: "cooked_beef" with hunger 8 already has MEAT, gains
     * COOKED_MEAT from "cooked", then HEARTY since 8 >= 6, and gets no BASIC_RAW.
     */
    private static void applyRuntimeFoodTraits(class_1792 item, class_2960 id, EnumSet<FoodTrait> t) {
        if (item.method_19264() == null) return;
        String path = id.method_12832().toLowerCase(Locale.ROOT);
        int hunger = item.method_19264().method_19230();
        boolean cookedName = has(path, "cooked", "grilled", "roasted", "fried", "smoked", "seared", "baked");
        if (t.contains(FoodTrait.MEAT) && cookedName) t.add(FoodTrait.COOKED_MEAT);
        if (t.contains(FoodTrait.SWEET) && has(path, "cake", "cookie", "pie", "tart", "donut", "doughnut", "pudding", "pastry")) {
            t.add(FoodTrait.PREPARED);
        }
        if (hunger >= CompatConfig.heartyThreshold() && (t.contains(FoodTrait.PREPARED) || t.contains(FoodTrait.COOKED_MEAT))) {
            t.add(FoodTrait.HEARTY);
        }
        // && binds tighter than ||, so the last clause reads MEAT without COOKED_MEAT: "cod" gets
        // BASIC_RAW, "cooked_cod" does not.
        if (!t.contains(FoodTrait.PREPARED) && !t.contains(FoodTrait.DRINK)
                && (t.contains(FoodTrait.FRUIT) || t.contains(FoodTrait.VEGETABLE)
                || t.contains(FoodTrait.BERRY) || t.contains(FoodTrait.MEAT) && !t.contains(FoodTrait.COOKED_MEAT))) {
            t.add(FoodTrait.BASIC_RAW);
        }
    }

    /**
     * True on the first term found anywhere in s; false when no term is found.
     */
    private static boolean has(String s, String... terms) {
        for (String x : terms) if (s.contains(x)) return true;
        return false;
    }

    /**
     * Needs an exact word between underscores: "sweet_tart" matches "tart" while "tartlet" does
     * not.
     */
    private static boolean token(String s, String term) {
        for (String x : s.split("_")) if (x.equals(term)) return true;
        return false;
    }
}
