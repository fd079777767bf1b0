/*
 * Checks EdibilityResolver.dietAllows, which decides whether a diet profile may eat an item. Any
 * forbidden trait rejects the item, and a non-empty required set needs at least one match. Traits
 * named in a food override replace the classifier's traits. Unregistered, non-food and malformed
 * ids are always refused.
 */
package fyi.fairehaven.originsberry;

import static fyi.fairehaven.originsberry.food.FoodTrait.*;
import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.config.CompatConfig.FoodOverride;
import fyi.fairehaven.originsberry.food.EdibilityResolver;
import fyi.fairehaven.originsberry.food.FoodTrait;
import fyi.fairehaven.originsberry.profile.OriginGroup;
import fyi.fairehaven.originsberry.profile.Profile;
import java.util.EnumSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class EdibilityResolverTest {
  static EnumSet<FoodTrait> s(FoodTrait... t) {
    // EnumSet.of needs at least one element, so noneOf plus addAll also covers the empty call s().
    EnumSet<FoodTrait> e = EnumSet.noneOf(FoodTrait.class);
    e.addAll(List.of(t));
    return e;
  }

  static Profile p(EnumSet<FoodTrait> forbidden, EnumSet<FoodTrait> required) {
    // Only the forbidden and required sets vary here; the other two trait sets and the origin
    // groups stay empty.
    return new Profile(forbidden, required, s(), s(), EnumSet.noneOf(OriginGroup.class));
  }

  static FoodOverride o(String... traits) {
    FoodOverride f = new FoodOverride();
    f.traits.addAll(List.of(traits));
    return f;
  }

  @Test
  void forbiddenRejectsAndRequiredAnyNeedsOneMatch() {
    Profile veg = p(s(MEAT), s()), fishOrDairy = p(s(), s(SEAFOOD, DAIRY));
    // The vegetarian profile refuses beef and accepts bread. The seafood-or-dairy profile takes
    // cod with a single match and refuses bread, which matches neither.
    assertFalse(EdibilityResolver.dietAllows(veg, "minecraft:cooked_beef", null));
    assertTrue(EdibilityResolver.dietAllows(veg, "minecraft:bread", null));
    assertTrue(EdibilityResolver.dietAllows(fishOrDairy, "minecraft:cod", null));
    assertFalse(EdibilityResolver.dietAllows(fishOrDairy, "minecraft:bread", null));
  }

  @Test
  void overrideTraitsReplaceClassifierResult() {
    // The unknown trait name is ignored instead of failing, so the override leaves beef with
    // VEGETABLE alone.
    FoodOverride veggie = o("VEGETABLE", "NOT_A_TRAIT");
    assertTrue(EdibilityResolver.dietAllows(p(s(MEAT), s()), "minecraft:cooked_beef", veggie));
    // With MEAT gone from beef's traits, a profile that requires MEAT refuses it, and bread
    // overridden to MEAT is refused by the vegetarian profile.
    assertFalse(EdibilityResolver.dietAllows(p(s(), s(MEAT)), "minecraft:cooked_beef", veggie));
    assertFalse(EdibilityResolver.dietAllows(p(s(MEAT), s()), "minecraft:bread", o("MEAT")));
  }

  @Test
  void unregisteredOrNonFoodIsRefused() {
    Profile any = p(s(), s());
    // An unregistered id is refused even with an override present, and so is a registered non-food
    // item whose override claims VEGETABLE.
    assertFalse(EdibilityResolver.dietAllows(any, "testb:nothing_here", o()));
    assertFalse(EdibilityResolver.dietAllows(any, "minecraft:stick", o("VEGETABLE")));
    // A malformed id yields false rather than an exception.
    assertFalse(EdibilityResolver.dietAllows(any, "Bad Id!", null));
  }
}
