/*
 * Checks how CompatConfig settings reshape the craving pool and craving weights of PlayerCravings.
 * Each test edits the staged config, calls applyStaged, then reads candidatesFromFoodPool or the
 * private cravingWeight for players of chosen origins. The asserted pools and weights differ from
 * what PlayerCravings' own method bodies return, so they measure the origin rules applied on top
 * of those methods.
 */
package fyi.fairehaven.originsberry;

import static fyi.fairehaven.originsberry.config.CompatConfig.Access.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mistrberry.spiceoflifeberry.PlayerCravings;
import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.config.CompatConfig.FoodOverride;
import java.lang.reflect.Method;
import java.util.List;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MixinRulesTest {
  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    // Runs before and after every test so staged edits never leak into the next one. applyStaged
    // follows, the same step the tests use to make their staged edits take effect.
    CompatConfig.restoreCuratedDefaults();
    CompatConfig.applyStaged();
  }

  static class_3222 pl(String name, String origin) { return OriginProfilesTest.player("MRT" + name, origin); }

  static List<String> pool(String name, String origin) {
    // A null category asks for the whole food pool.
    return PlayerCravings.candidatesFromFoodPool(pl(name, origin), null);
  }

  static double w(class_3222 p, String id) throws Exception {
    // cravingWeight is private and static, so it is reached by reflection and invoked with a null
    // receiver. The boxed result is then unboxed to double.
    Method m = PlayerCravings.class.getDeclaredMethod("cravingWeight", class_3222.class, String.class);
    m.setAccessible(true);
    return (double) m.invoke(null, p, id);
  }

  /**
   * Marks the food SPECIAL with the given access and returns the staged entry, so a caller can add
   * more, as the baked potato case adds its custom origin.
   */
  static FoodOverride special(String id, CompatConfig.Access access) {
    FoodOverride f = CompatConfig.stagedFood(id);
    f.eligibility = CompatConfig.Eligibility.SPECIAL;
    f.access = access;
    return f;
  }

  @Test
  void accessKindsPickTheirOrigins() throws Exception {
    special("minecraft:cookie", GOBLIN_ONLY);
    special("minecraft:bread", FAE_PIXIE_ONLY);
    special("minecraft:baked_potato", CUSTOM_ORIGINS).customOrigins.add("medievalorigins:ogre");
    special("minecraft:cooked_chicken", AQUATIC_ONLY);
    CompatConfig.stagedOriginRule("medievalorigins:ogre").aquaticAccess = true;
    CompatConfig.applyStaged();
    List<String> ids = List.of("minecraft:cookie", "minecraft:bread", "minecraft:baked_potato", "minecraft:cooked_chicken");
    // Each row is an origin followed by the special foods it should see, in the order of ids.
    // origins:human sees none. The ogre gets baked_potato through CUSTOM_ORIGINS and
    // cooked_chicken through its aquaticAccess rule.
    String[][] cases = {{"medievalorigins:goblin", "minecraft:cookie"}, {"medievalorigins:fae", "minecraft:bread"},
        {"medievalorigins:pixie", "minecraft:bread"}, {"origins:human"},
        {"medievalorigins:ogre", "minecraft:baked_potato", "minecraft:cooked_chicken"}};
    for (String[] c : cases) {
      List<String> pool = pool("acc" + c[0], c[0]);
      // subList(1, length) drops the origin, so a one-element row expects an empty list.
      assertEquals(List.of(c).subList(1, c.length), ids.stream().filter(pool::contains).toList(), c[0]);
    }
  }

  @Test
  void withoutPreparedFoodsFallbackAndSpecialAreKept() throws Exception {
    // Forbidding PREPARED takes pumpkin_pie out of the phantom pool. That pool then includes
    // cooked_beef, which is absent for a human, while glow_berries stay in both.
    CompatConfig.stagedOriginRule("origins:phantom").forbiddenTraits.add("PREPARED");
    CompatConfig.applyStaged();
    List<String> human = pool("tierHuman", "origins:human"), phantom = pool("tierPhantom", "origins:phantom");
    assertTrue(human.containsAll(List.of("minecraft:pumpkin_pie", "minecraft:glow_berries")));
    assertFalse(human.contains("minecraft:cooked_beef"));
    assertTrue(phantom.containsAll(List.of("minecraft:cooked_beef", "minecraft:glow_berries")));
    assertFalse(phantom.contains("minecraft:pumpkin_pie"));
  }

  @Test
  void weightRules() throws Exception {
    CompatConfig.OriginRule feline = CompatConfig.stagedOriginRule("origins:feline");
    feline.strongTraits.add("COOKED_MEAT");
    feline.preferredCategories.add("SIMPLE_FINISHED");
    CompatConfig.stagedFood("minecraft:cooked_porkchop").originPreferenceOverrides.put("origins:feline", 0.5);
    CompatConfig.stagedFood("tide:rainbow_trout").originPreferenceOverrides.put("origins:merling", 2.0);
    CompatConfig.stagedFood("golden_foods:golden_cookie");
    CompatConfig.staged().goblinGoldPreference = 5.0;
    CompatConfig.staged().glowBerryPreference = 4.0;
    CompatConfig.stagedFood("vinery:red_grape").traits.add("DRINK");
    CompatConfig.stagedFood("minecraft:honey_bottle").traits.add("DRINK");
    CompatConfig.stagedFood("minecraft:dried_kelp").traits.add("TEA");
    CompatConfig.applyStaged();
    class_3222 cat = pl("wFeline", "origins:feline"), human = pl("wHuman", "origins:human");
    // A food that matches several rules takes the largest weight, not their product: cooked_beef
    // matches rules worth 2, 3 and 2 and weighs 3.0. A per-origin override replaces that for the
    // named origin only, so porkchop is 0.5 for feline and 1.0 for human.
    assertEquals(3.0, w(cat, "minecraft:cooked_beef"), 1e-9, "max of 2, 3 and 2");
    assertEquals(0.5, w(cat, "minecraft:cooked_porkchop"), 1e-9);
    assertEquals(1.0, w(human, "minecraft:cooked_porkchop"), 1e-9);
    // The merling override of 2.0 is multiplied by a fishing factor of 0.15, giving 0.3.
    assertEquals(0.3, w(pl("wMerling", "origins:merling"), "tide:rainbow_trout"), 1e-9, "exact 2.0 x fishing 0.15");
    assertEquals(5.0, w(pl("wGoblin", "medievalorigins:goblin"), "golden_foods:golden_cookie"), 1e-9);
    assertEquals(1.0, w(human, "golden_foods:golden_cookie"), 1e-9);
    assertEquals(4.0, w(pl("wPixie", "medievalorigins:pixie"), "minecraft:glow_berries"), 1e-9);
    assertEquals(2.0, w(pl("wFae", "medievalorigins:fae"), "minecraft:glow_berries"), 1e-9);
    assertEquals(3.0, w(human, "vinery:red_grape"), 1e-9);
    assertEquals(1.0, w(human, "minecraft:honey_bottle"), 1e-9);
    assertEquals(3.0, w(pl("wElf", "medievalorigins:wood_elf"), "minecraft:dried_kelp"), 1e-9);
    assertEquals(1.0, w(pl("wAvian", "origins:avian"), "minecraft:dried_kelp"), 1e-9);
  }
}
