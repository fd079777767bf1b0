/*
 * Checks FoodAudit in two ways. The credibility test decides whether a registered item counts as a
 * likely food, from namespace and id words. The audit test writes the TSV report and compares
 * three of its columns per item. The static block registers five plain items with no food
 * component, so the checks can only accept them through the id rules.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.food.FoodAudit;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class FoodAuditTest {
  static {
    for (String id : "bakery:apple_pie bakery:pie_crust bakery:cake_plate bakery:gift_box_cake golden_foods:gilded_cheesecake".split(" "))
      class_2378.method_10230(class_7923.field_41178, class_2960.method_12829(id), new class_1792(null));
  }

  static boolean credible(String id) {
    class_2960 key = class_2960.method_12829(id);
    // The item is looked up from the registry by id, and both the item and its id go to the check.
    return FoodAudit.isCredibleConsumableCandidate(class_7923.field_41178.method_10223(key), key);
  }

  @Test
  void credibleConsumableCandidates() {
    assertTrue(credible("minecraft:apple"));
    // Dessert-style names count in the bakery and golden_foods namespaces even without a food
    // component.
    assertTrue(credible("bakery:apple_pie"));
    assertTrue(credible("golden_foods:gilded_cheesecake"));
    // Crust and plate words reject the item despite the pie and cake in their names.
    assertFalse(credible("bakery:pie_crust"));
    assertFalse(credible("bakery:cake_plate"));
    assertFalse(credible("bakery:gift_box_cake"), "obvious non-food word beats the dessert suffix");
    assertFalse(credible("minecraft:cake"), "desserts count only in bakery/golden_foods");
    // A null item is refused even when its id alone would pass.
    assertFalse(FoodAudit.isCredibleConsumableCandidate(null, class_2960.method_12829("bakery:apple_pie")));
  }

  @Test
  void auditDetectionAndAccessOrder() throws Exception {
    FoodAudit.write();
    Map<String, String> rows = new HashMap<>();
    for (String line : Files.readAllLines(FabricLoader.getInstance().getConfigDir()
        .resolve("origins-berry-compat").resolve("origins_berry_food_audit.tsv"))) {
      String[] c = line.split("\t", -1);
      // Splitting with -1 keeps an empty last column. Columns 8, 10 and 11 are joined as
      // detection, access and reason.
      rows.put(c[0], c[8] + "|" + c[10] + "|" + c[11]);
    }
    String cur = "effective curated/config classification";
    // Curated entries beat the raw/basic and namespace rules.
    assertEquals("VANILLA_IS_FOOD|AQUATIC_ONLY|" + cur, rows.get("tide:rainbow_trout"));
    assertEquals("VANILLA_IS_FOOD|GENERAL|" + cur, rows.get("minecraft:glow_berries"));
    assertEquals("VANILLA_IS_FOOD|EXCLUDED|" + cur, rows.get("minecraft:apple"));
    // Golden foods default to GOBLIN_ONLY with an empty reason column.
    assertEquals("VANILLA_IS_FOOD|GOBLIN_ONLY|", rows.get("golden_foods:golden_cookie"));
    // Raw Vinery grapes are excluded by their own rule, which carries a specific reason.
    assertEquals("VANILLA_IS_FOOD|EXCLUDED|raw Vinery grape", rows.get("vinery:red_grape"));
    String pool = "|NOT_IN_CURRENT_CANDIDATE_POOL|item.isFood() gate skips this item";
    // Items that fail the food gate share one access value and reason, and only the detection
    // column tells them apart.
    assertEquals("NONE" + pool, rows.get("minecraft:stick"));
    assertEquals("CUSTOM_CONSUMABLE_EVIDENCE" + pool, rows.get("bakery:apple_pie"));
    assertEquals("REJECTED_ID_HINT" + pool, rows.get("bakery:pie_crust"));
  }
}
