/*
 * Checks which FoodTrait sets FoodClassifier.classify gives for item ids. The static block
 * registers all testb items and two tags before any test runs, so the tests only read. c() is the
 * one-argument classify. The recipe tests instead build a MinecraftServer with recipes and pass a
 * class_3222 made on it, so traits can be inherited from ingredients.
 */
package fyi.fairehaven.originsberry;

import static fyi.fairehaven.originsberry.food.FoodTrait.*;
import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.FoodClassifier;
import fyi.fairehaven.originsberry.food.FoodTrait;
import java.util.Set;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class FoodClassifierTest {
  /**
   * Read once at class load, so the sandwiches at H and H - 1 straddle whatever the threshold is
   * and test HEARTY at its exact edge.
   */
  static final int H = CompatConfig.heartyThreshold();

  static {
    // These ids hide short words inside longer ones: steak holds tea, kale holds ale and start
    // holds tart.
    for (String p : "green_tea steak kale fruit_tart start_food beer apple_juice cooked_carrot curd cyc_b".split(" "))
      reg("testb:" + p, 2, false);
    reg("testb_brewery:dark_ale", 2, false);
    reg("testb_brewery:rye_loaf", 2, false);
    reg("testb_herbalbrews:mint_tea", 2, false);
    reg("testb_herbalbrews:oat_bun", 2, false);
    reg("testb:big_sandwich", H, false);
    reg("testb:small_sandwich", H - 1, false);
    reg("testb:cooked_mystery", H, true);
    reg("testb:huge_carrot", 20, false);
    // cyc_a gets the meat flag and cyc_b gets the vegetable tag below, so each trait can reach the
    // other item only through the recipe cycle.
    reg("testb:cyc_a", 2, true);
    for (String p : "d0 d1 d2".split(" ")) reg("testb:" + p, 2, false);
    tag("forge:foods/dairy", "testb:curd");
    tag("c:foods/vegetables", "testb:cyc_b");
  }

  static void reg(String id, int hunger, boolean meat) {
    class_2378.method_10230(class_7923.field_41178, class_2960.method_12829(id), new class_1792(new class_4174(hunger, 0.5f, meat)));
  }

  static class_1792 item(String id) { return class_7923.field_41178.method_10223(class_2960.method_12829(id)); }

  static void tag(String tag, String id) {
    class_7923.field_41178.tag(class_6862.method_40092(class_7924.field_41197, class_2960.method_12829(tag)), item(id));
  }

  static Set<FoodTrait> c(String id) { return FoodClassifier.classify(id); }

  @Test
  void commonTagsAndCategoryHints() {
    assertTrue(c("tide:rainbow_trout").containsAll(Set.of(SEAFOOD, MEAT)), "c:raw_fishes");
    assertTrue(c("testb:curd").containsAll(Set.of(DAIRY, ANIMAL_PRODUCT)), "forge: spelling");
    assertTrue(c("minecraft:sweet_berries").contains(FRUIT), "berry SoL category \"fruit\"");
  }

  @Test
  void idFallbacksMatchShortWordsAsWholeTokens() {
    // Under whole-token matching, green_tea is a DRINK but steak and kale are not. fruit_tart is
    // SWEET and BAKED, while start_food is neither, even though start contains tart.
    assertTrue(c("testb:green_tea").contains(DRINK));
    assertTrue(c("testb:steak").contains(MEAT));
    assertFalse(c("testb:steak").contains(DRINK));
    assertFalse(c("testb:kale").contains(DRINK));
    assertTrue(c("testb:fruit_tart").containsAll(Set.of(SWEET, BAKED, FRUIT)));
    assertFalse(c("testb:start_food").contains(SWEET));
    assertFalse(c("testb:start_food").contains(BAKED));
  }

  @Test
  void breweryAndHerbalbrewsGiveBrewOnlyToDrinks() {
    assertTrue(c("testb_brewery:dark_ale").containsAll(Set.of(DRINK, BREW)));
    assertTrue(c("testb_herbalbrews:mint_tea").containsAll(Set.of(DRINK, BREW)));
    assertFalse(c("testb_brewery:rye_loaf").contains(BREW));
    assertFalse(c("testb_herbalbrews:oat_bun").contains(BREW));
    // testb:beer lies outside those namespaces and gets no BREW despite its name.
    assertFalse(c("testb:beer").contains(BREW));
  }

  @Test
  void recipeCycleTerminatesAndInheritsAcrossIt() {
    MinecraftServer s = new MinecraftServer();
    class_1792 a = item("testb:cyc_a"), b = item("testb:cyc_b");
    s.method_3772().add(new class_1860<>(new class_1799(a), new class_1856(new class_1799(b))));
    s.method_3772().add(new class_1860<>(new class_1799(b), new class_1856(new class_1799(a))));
    // classify must finish although cyc_a and cyc_b are made from each other, and cyc_a must still
    // gain VEGETABLE from cyc_b.
    assertTrue(FoodClassifier.classify(new class_3222(s, "FCTcyc"), "testb:cyc_a").containsAll(Set.of(MEAT, VEGETABLE)));
  }

  @Test
  void cachedResultDoesNotDependOnHowTheItemWasFirstReached() {
    MinecraftServer s = new MinecraftServer();
    s.method_3772().add(new class_1860<>(new class_1799(item("testb:d0")), new class_1856(new class_1799(item("testb:d1")))));
    s.method_3772().add(new class_1860<>(new class_1799(item("testb:d1")), new class_1856(new class_1799(item("testb:d2")))));
    s.method_3772().add(new class_1860<>(new class_1799(item("testb:d2")),
        new class_1856(new class_1799(item("testb:cyc_a"))), new class_1856(new class_1799(item("testb:curd")))));
    class_3222 p = new class_3222(s, "FCTdepth");
    // Classifying d0 first reaches d2 two recipe steps down. Asked for directly afterwards, d2
    // must still carry MEAT from cyc_a, DAIRY from curd and PREPARED.
    FoodClassifier.classify(p, "testb:d0");
    assertTrue(FoodClassifier.classify(p, "testb:d2").containsAll(Set.of(MEAT, DAIRY, PREPARED)));
  }

  @Test
  void heartyNeedsThresholdAndPreparedOrCookedMeat() {
    // HEARTY takes hunger of at least H: big_sandwich at H passes and small_sandwich at H - 1
    // fails. huge_carrot fails whatever its hunger, being neither prepared nor cooked meat.
    assertTrue(c("testb:big_sandwich").contains(HEARTY));
    assertFalse(c("testb:small_sandwich").contains(HEARTY));
    assertTrue(c("testb:cooked_mystery").containsAll(Set.of(COOKED_MEAT, HEARTY)));
    assertFalse(c("testb:huge_carrot").contains(HEARTY));
  }

  @Test
  void basicRawIsRawProduceOrRawMeatOnly() {
    assertTrue(c("minecraft:beef").contains(BASIC_RAW));
    // testb:cooked_carrot is registered like the other plain testb items, so the word cooked in
    // its id does not clear BASIC_RAW.
    assertTrue(c("testb:cooked_carrot").contains(BASIC_RAW));
    assertFalse(c("minecraft:cooked_beef").contains(BASIC_RAW));
    assertFalse(c("testb:cooked_mystery").contains(BASIC_RAW));
    assertFalse(c("minecraft:pumpkin_pie").contains(BASIC_RAW));
    assertFalse(c("testb:apple_juice").contains(BASIC_RAW));
  }

  @Test
  void unknownUnparsableAndNonFoodIdsGiveNothing() {
    // Unknown, unparsable and non-food ids all give an empty set rather than null or an exception.
    assertEquals(Set.of(), c("testb:never_registered"));
    assertEquals(Set.of(), c("Not An Id!"));
    assertEquals(Set.of(), c("minecraft:stick"));
  }
}
