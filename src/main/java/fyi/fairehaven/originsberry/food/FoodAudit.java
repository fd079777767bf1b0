/*
 * Writes a tab-separated diagnostic table with one row per registered item in a fixed set of mod
 * namespaces. Each row reports the item's food data, how it was detected as consumable, its traits
 * and which craving pool it would reach. Detection and access are each chosen by a chain of tests
 * in which the first match wins. The credible-consumable, non-food and name-hint tests are plain
 * substring checks on the lowercased registry path and Java class name.
 */
package fyi.fairehaven.originsberry.food;

import fyi.fairehaven.originsberry.config.CompatConfig;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_4174;
import net.minecraft.class_7923;

public final class FoodAudit {
    /**
     * Resolved when the class initialises, so the Fabric loader must be available before FoodAudit
     * is first used.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("origins-berry-compat").resolve("origins_berry_food_audit.tsv");
    /**
     * Only items whose namespace is in this set get a row; all others are skipped before any other
     * test.
     */
    private static final Set<String> DIAGNOSTIC_NAMESPACES = Set.of("minecraft", "farmersdelight", "rusticdelight", "farm_and_charm", "bakery", "brewery", "candlelight", "vinery", "herbalbrews", "beachparty", "tide", "hybrid_aquatic", "aquamirae", "golden_foods");
    private FoodAudit() { }

    public static void write() {
        try {
            Files.createDirectories(PATH.getParent());
            // Opened with the default options, so an earlier audit file is replaced rather than
            // appended to.
            try (BufferedWriter out = Files.newBufferedWriter(PATH)) {
                out.write("item_id\tnamespace\titem_class\tis_food\thas_food_component\thunger\tsaturation_modifier\tconsumable_hint\tdetection_method\ttraits\tcurrent_craving_access\treason\n");
                for (class_1792 item : class_7923.field_41178) {
                    class_2960 key = class_7923.field_41178.method_10221(item);
                    if (key == null || !DIAGNOSTIC_NAMESPACES.contains(key.method_12836())) continue;
                    String id = key.toString();
                    class_4174 food = item.method_19264();
                    boolean isFood = item.method_19263();
                    boolean hasFoodComponent = food != null;
                    boolean hint = hasConsumableIdHint(key);
                    boolean credible = isCredibleConsumableCandidate(item, key);
                    // Detection order is vanilla isFood, then a food component alone, then
                    // credible-consumable evidence, then a name hint. For example, an item whose
                    // path contains juice and that passes none of the earlier tests reports
                    // REJECTED_ID_HINT.
                    String detection = isFood ? "VANILLA_IS_FOOD" : hasFoodComponent ? "FOOD_COMPONENT_ONLY" : credible ? "CUSTOM_CONSUMABLE_EVIDENCE" : hint ? "REJECTED_ID_HINT" : "NONE";
                    CompatConfig.FoodOverride override = CompatConfig.effectiveFood(id);
                    // Traits are computed only for isFood items; the others show an empty set.
                    EnumSet<FoodTrait> traits = isFood ? EdibilityResolver.traits(id, override) : EnumSet.noneOf(FoodTrait.class);
                    String access;
                    String reason = "";
                    // Non-isFood items are reported outside the pool. After that, a curated or
                    // config override decides, then the fixed exclusions, then the gold, seafood
                    // and approved-source lists. The reason column stays empty for GOBLIN_ONLY,
                    // AQUATIC_ONLY and GENERAL.
                    if (!isFood) {
                        access = "NOT_IN_CURRENT_CANDIDATE_POOL";
                        reason = "item.isFood() gate skips this item";
                    } else if (override != null) {
                        if (override.eligibility == CompatConfig.Eligibility.EXCLUDED) {
                            access = "EXCLUDED";
                            reason = "effective curated/config classification";
                        } else {
                            access = override.access.name();
                            reason = "effective curated/config classification";
                        }
                    } else if (id.startsWith("golden_foods:") && id.contains("enchanted")) {
                        access = "EXCLUDED";
                        reason = "enchanted Golden Foods item";
                    } else if (isBlockedRawGrape(id)) {
                        access = "EXCLUDED";
                        reason = "raw Vinery grape";
                    } else if (traits.contains(FoodTrait.BASIC_RAW)) {
                        access = "EXCLUDED";
                        reason = "raw/basic ingredient";
                    } else if (CompatConfig.isGoldExclusive(id)) {
                        access = "GOBLIN_ONLY";
                    } else if (CompatConfig.isSeafoodException(id)) {
                        access = "AQUATIC_ONLY";
                    } else if (CompatConfig.isSourceAllowed(id)) {
                        access = "GENERAL";
                    } else {
                        access = "EXCLUDED";
                        reason = "source namespace not approved";
                    }
                    out.write(id); out.write('\t');
                    out.write(key.method_12836()); out.write('\t');
                    out.write(item.getClass().getName()); out.write('\t');
                    out.write(Boolean.toString(isFood)); out.write('\t');
                    out.write(Boolean.toString(hasFoodComponent)); out.write('\t');
                    // The hunger and saturation columns are blank for items without a food
                    // component.
                    out.write(food == null ? "" : Integer.toString(food.method_19230())); out.write('\t');
                    out.write(food == null ? "" : Float.toString(food.method_19231())); out.write('\t');
                    out.write(Boolean.toString(hint)); out.write('\t');
                    out.write(detection); out.write('\t');
                    out.write(traits.toString()); out.write('\t');
                    out.write(access); out.write('\t');
                    out.write(reason);
                    out.write('\n');
                }
            }
            System.out.println("[Origins Berry Compat] Expanded diagnostic food audit written to " + PATH);
        } catch (Exception error) {
            // Exceptions are only logged, so a partly written file can remain after a failure
            // midway.
            System.err.println("[Origins Berry Compat] Could not write food audit: " + error.getMessage());
        }
    }


    /** Returns true for real foods, for known custom drink/container item classes
     *  and Farmer's Delight placeable items, and for Bakery or Golden Foods
     *  dessert items; items that look like obvious non-foods are rejected. */
    public static boolean isCredibleConsumableCandidate(class_1792 item, class_2960 key) {
        if (item == null || key == null) return false;
        if (item.method_19263() || item.method_19264() != null) return true;
        // Class-name checks come before the non-food filter, so the listed drink classes and
        // Farmer's Delight placeable items pass even when their path looks like a non-food.
        String cls = item.getClass().getName().toLowerCase(Locale.ROOT);
        if (containsAny(cls, "grapejuicebottleitem", "melonjuiceitem", "darkbrewitem", "drinkblockitem")) return true;
        if (cls.contains("farmersdelight.common.item.placeableitem")) return true;

        String path = key.method_12832().toLowerCase(Locale.ROOT);
        if (isObviousNonFood(path, cls)) return false;
        boolean dessertNamespace = key.method_12836().equals("bakery") || key.method_12836().equals("golden_foods");
        // The cheesecake test is separate because a path like golden_cheesecake ends in ecake, not
        // _cake. The non-food filter has already run, so a dessert path that also contains plate
        // or box is rejected.
        return dessertNamespace && (
            path.endsWith("_cake") || path.endsWith("_pie") || path.equals("pudding") ||
            path.endsWith("_cheesecake"));
    }

    private static boolean isObviousNonFood(String path, String cls) {
        // Needles match anywhere in the string, so a short one such as hat or box rejects any path
        // that contains it.
        return containsAny(path, "pressure_plate", "chestplate", "leggings", "boots", "helmet", "apron", "hat",
                "spawn_egg", "wine_rack", "brewingstation", "brewing_stand", "cake_stand", "cake_display", "cupcake_display",
                "rolling_pin", "banner", "crate", "_bag", "seeds", "seed_", "wild_", "kettle", "roaster", "plate", "glass", "mug",
                "box", "bale", "panicle", "template", "scroll", "pool_noodle", "regalia", "dress", "blouse", "shoes") ||
            containsAny(cls, "armor", "spawnegg", "helmet", "chestitem", "legsitem", "bootsitem", "toolitem",
                "sworditem", "pickaxeitem", "axeitem", "hoeitem");
    }

    private static boolean hasConsumableIdHint(class_2960 key) {
        String path = key.method_12832().toLowerCase(Locale.ROOT);
        // Feeds only the consumable_hint column and the REJECTED_ID_HINT detection label; it never
        // makes an item a candidate.
        return containsAny(path, "wine", "juice", "cider", "beer", "ale", "brew", "tea", "coffee", "cocktail", "drink",
                "pancake", "cheesecake", "cake", "pie", "cookie", "biscuit", "pudding", "sandwich", "soup", "stew",
                "meal", "plate", "pasta", "noodle", "rice", "roll", "fried", "roast", "cooked", "grilled", "stuffed",
                "salad", "breakfast", "dumpling", "mousse", "truffle");
    }

    /**
     * Returns on the first match, and returns false when no needles are given.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) return true;
        }
        return false;
    }

    private static boolean isBlockedRawGrape(String id) {
        // Exact ids only, so other grape items in the namespace are not blocked here.
        return id.equals("vinery:red_grape") || id.equals("vinery:white_grape") ||
            id.equals("vinery:savanna_grapes_red") || id.equals("vinery:savanna_grapes_white") ||
            id.equals("vinery:taiga_grapes_red") || id.equals("vinery:taiga_grapes_white") ||
            id.equals("vinery:jungle_grapes_red") || id.equals("vinery:jungle_grapes_white");
    }
}
