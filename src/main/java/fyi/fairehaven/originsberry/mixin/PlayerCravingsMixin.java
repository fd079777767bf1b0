/*
 * Changes how PlayerCravings builds a player's cravings by hooking its static methods.
 * candidatesFromFoodPool results are filtered by origin edibility, config eligibility, source,
 * access and diet, then narrowed to prepared or fallback foods. cravingWeight results are scaled
 * by the player's profile and origin rule. When enabled, weightedFoodPick is replaced by a
 * category-balanced pick, and chooseFoods output passes through CravingGuard. The day-roll, reroll
 * and refresh hooks call CravingGuard before and after a new day is rolled and after each reroll
 * or refresh.
 */
package fyi.fairehaven.originsberry.mixin;

import com.mistrberry.spiceoflifeberry.FoodCategory;
import com.mistrberry.spiceoflifeberry.PlayerCravings;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.config.CompatConfig.Eligibility;
import fyi.fairehaven.originsberry.config.CompatConfig.FoodOverride;
import fyi.fairehaven.originsberry.food.CategoryBalancer;
import fyi.fairehaven.originsberry.food.CategoryHistory;
import fyi.fairehaven.originsberry.food.CravingGuard;
import fyi.fairehaven.originsberry.food.CravingHistory;
import fyi.fairehaven.originsberry.food.EdibilityResolver;
import fyi.fairehaven.originsberry.food.FoodClassifier;
import fyi.fairehaven.originsberry.food.FoodTrait;
import fyi.fairehaven.originsberry.food.OriginEdibilityGate;
import fyi.fairehaven.originsberry.profile.OriginGroup;
import fyi.fairehaven.originsberry.profile.OriginProfiles;
import fyi.fairehaven.originsberry.profile.Profile;

import io.github.apace100.origins.origin.Origin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_3222;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerCravings.class, remap = false)
public abstract class PlayerCravingsMixin {
  /**
   * Calls resolve to PlayerCravings' own cravingWeight, including the weight() hook below, so this
   * body is never run.
   */
  @Shadow
  private static double cravingWeight(class_3222 player, String id) {
    throw new AssertionError();
  }

  /**
   * Runs before weightedFoodPick; when the option is on, setReturnValue on this cancellable HEAD
   * hook skips the original pick entirely, otherwise the method returns and the original runs.
   */
  @Inject(
      method = "weightedFoodPick",
      at = @At("HEAD"),
      cancellable = true,
      remap = false)
  private static void uniqueCategories(
      class_3222 player,
      List<String> pool,
      int count,
      Random rng,
      CallbackInfoReturnable<List<String>> cir) {
    if (!CompatConfig.active().noDuplicateCravingCategories) {
      return;
    }

    Map<String, Double> weights = new LinkedHashMap<>();
    Map<String, String> categories = new LinkedHashMap<>();
    // The LinkedHashSet drops duplicate ids but keeps first-seen order, so each food gets one
    // weight and the balancer sees a stable order.
    for (String id : new LinkedHashSet<>(pool)) {
      if (id == null || id.isBlank()) {
        continue;
      }
      CompatConfig.FoodOverride food = CompatConfig.effectiveFood(id);
      // Foods without an override or primary category are skipped because the balancer needs a
      // category for every candidate; cooling-down and origin-gated foods are dropped too.
      if (food == null
          || food.primaryCategory == null
          || CravingHistory.isCoolingDown(player, id)
          || !OriginEdibilityGate.allows(player, id)) {
        continue;
      }
      double weight = cravingWeight(player, id);
      // Only positive, finite weights reach the balancer; zero, negative, NaN and infinite values
      // are left out.
      if (!Double.isFinite(weight) || weight <= 0.0) {
        continue;
      }
      weights.put(id, weight);
      categories.put(id, food.primaryCategory.name());
    }

    // Both maps hold the same keys in the same order; the player's recent categories and the
    // configured repetition multipliers are passed so CategoryBalancer can weigh categories
    // against history.
    cir.setReturnValue(
        CategoryBalancer.pick(
            weights,
            categories,
            count,
            rng,
            CategoryHistory.recent(player),
            CompatConfig.active().categoryRepetitionMultipliers));
  }

  /**
   * Runs after candidatesFromFoodPool and rewrites its list; with craving generation off, every
   * category gets an empty list.
   */
  @Inject(method = "candidatesFromFoodPool", at = @At("RETURN"), cancellable = true, remap = false)
  private static void filter(
      class_3222 player,
      FoodCategory category,
      CallbackInfoReturnable<List<String>> cir) {
    if (!CompatConfig.active().cravingGenerationEnabled) {
      cir.setReturnValue(List.of());
      return;
    }
    Profile p = OriginProfiles.resolve(player);
    // Copied into an ArrayList because removeIf needs a mutable list.
    List<String> out = new ArrayList<>(cir.getReturnValue());
    out.removeIf(
        id -> {
          if (!OriginEdibilityGate.allows(player, id)) {
            return true;
          }
          FoodOverride f = CompatConfig.effectiveFood(id);
          // Excluded foods always go; unapproved foods go only while unknownFoodsRequireApproval
          // is set.
          if (f == null
              || f.eligibility == Eligibility.EXCLUDED
              || (!f.approved && CompatConfig.active().unknownFoodsRequireApproval)) {
            return true;
          }
          traits(player, id, f);
          // A food passes this check if any one of gold-exclusive, seafood exception or allowed
          // source holds.
          if (!CompatConfig.isGoldExclusive(id)
              && !CompatConfig.isSeafoodException(id)
              && !CompatConfig.isSourceAllowed(id)) {
            return true;
          }
          // Access and diet checks use the profile resolved once before the loop.
          if (!access(player, p, f, id)) {
            return true;
          }
          return !EdibilityResolver.dietAllows(p, id, f);
        });
    // Cooldown runs before the prepared/fallback split, so if every prepared food is cooling down,
    // the list falls back to SIMPLE_FALLBACK foods.
    out = CravingHistory.applyCooldown(player, out);
    boolean hasPrepared =
        out.stream()
            .anyMatch(
                id -> {
                  FoodOverride f = CompatConfig.effectiveFood(id);
                  return f != null && f.eligibility == Eligibility.PREPARED;
                });
    // SPECIAL foods survive either branch. Example: [PREPARED a, SIMPLE_FALLBACK b, SPECIAL c]
    // becomes [a, c], while [b, c] stays [b, c].
    if (hasPrepared) {
      out.removeIf(
          id -> {
            FoodOverride f = CompatConfig.effectiveFood(id);
            return f == null
                || (f.eligibility != Eligibility.PREPARED && f.eligibility != Eligibility.SPECIAL);
          });
    } else {
      out.removeIf(
          id -> {
            FoodOverride f = CompatConfig.effectiveFood(id);
            return f == null
                || (f.eligibility != Eligibility.SIMPLE_FALLBACK
                    && f.eligibility != Eligibility.SPECIAL);
          });
    }
    cir.setReturnValue(out);
  }

  /**
   * Scales the original weight by a single multiplier. Each matching rule raises mult to the
   * larger of itself and its value, so multipliers never stack. With preference 1.5 and strong
   * 2.0, a food matching both a preferred and a strong trait gets 2.0, not 3.0. Foods with no
   * override keep the original weight.
   */
  @Inject(method = "cravingWeight", at = @At("RETURN"), cancellable = true, remap = false)
  private static void weight(
      class_3222 player, String id, CallbackInfoReturnable<Double> cir) {
    Profile p = OriginProfiles.resolve(player);
    FoodOverride f = CompatConfig.effectiveFood(id);
    if (f == null) return;
    EnumSet<FoodTrait> t = traits(player, id, f);
    double mult = 1.0;
    if (!Collections.disjoint(t, p.preferred())) mult = Math.max(mult, CompatConfig.preference());
    if (!Collections.disjoint(t, p.strong()))
      mult = Math.max(mult, CompatConfig.strongPreference());
    // The origin rule adds category-based preferences, keyed by the name of the food's primary
    // category.
    var rule = CompatConfig.originRule(originId(player));
    if (rule != null && f.primaryCategory != null) {
      String cat = f.primaryCategory.name();
      if (rule.preferredCategories.contains(cat)) mult = Math.max(mult, CompatConfig.preference());
      if (rule.strongCategories.contains(cat))
        mult = Math.max(mult, CompatConfig.strongPreference());
    }
    // Gold-exclusive foods are preferred by gold-loving origins.
    if (CompatConfig.isGoldExclusive(id) && p.is(OriginGroup.GOLD_LOVING)) {
      mult = Math.max(mult, CompatConfig.active().goblinGoldPreference);
    }
    // Aquatic origins prefer seafood; an origin rule may override the multiplier.
    if (t.contains(FoodTrait.SEAFOOD) && p.is(OriginGroup.AQUATIC)) {
      double sea = CompatConfig.active().aquaticSeafoodPreference;
      // A positive rule override replaces the aquatic default, but it still only wins if it
      // exceeds mult so far.
      if (rule != null && rule.seafoodPreferenceOverride > 0) sea = rule.seafoodPreferenceOverride;
      mult = Math.max(mult, sea);
    }
    String oid = originId(player);
    // The namespace is the text before the first colon; for example, "abc:cider" gives "abc".
    String ns = id.contains(":") ? id.substring(0, id.indexOf(':')) : "";
    if ((t.contains(FoodTrait.DRINK) || t.contains(FoodTrait.BREW))
        && CompatConfig.active().specialtyBeverageNamespaces.contains(ns))
      mult = Math.max(mult, CompatConfig.strongPreference());
    if (t.contains(FoodTrait.SPICY) && p.preferred().contains(FoodTrait.SPICY))
      mult = Math.max(mult, CompatConfig.active().spicyPreference);
    if (t.contains(FoodTrait.GLOW_BERRY)) {
      if (p.strong().contains(FoodTrait.GLOW_BERRY))
        mult = Math.max(mult, CompatConfig.active().glowBerryPreference);
      else if (p.preferred().contains(FoodTrait.GLOW_BERRY))
        mult = Math.max(mult, CompatConfig.preference());
    }
    if (t.contains(FoodTrait.TEA) && oid.equals("medievalorigins:wood_elf"))
      mult = Math.max(mult, CompatConfig.strongPreference());
    // A per-food override for this exact origin replaces mult outright, so it can also lower the
    // weight. Example: a base weight of 4.0 with override 0.5 gives 2.0, whatever mult was.
    Double exact = f.originPreferenceOverrides.get(oid);
    if (exact != null) mult = exact;
    double w = cir.getReturnValue() * mult;
    // The fishing-exclusive factor applies after the override, so an exact override is still
    // scaled by it.
    if (CompatConfig.active().downweightFishingRodExclusive
        && t.contains(FoodTrait.FISHING_EXCLUSIVE)) w *= CompatConfig.fishingExclusive();
    cir.setReturnValue(w);
  }

  /**
   * After chooseFoods returns, CravingGuard.finish gets the final picks, and its result replaces
   * them.
   */
  @Inject(
      method = "chooseFoods",
      at = @At("RETURN"),
      remap = false,
      cancellable = true)
  private static void finishPicks(
      class_3222 player, long day, int count, FoodCategory category, CallbackInfoReturnable<List<String>> cir) {
    cir.setReturnValue(CravingGuard.finish(player, cir.getReturnValue()));
  }

  /**
   * Builds the trait set from the override's trait names, skipping names that are not FoodTrait
   * constants; FoodClassifier decides only when there is no override. Fishing-exclusive ids get
   * FISHING_EXCLUSIVE added either way.
   */
  private static EnumSet<FoodTrait> traits(
      class_3222 p, String id, FoodOverride f) {
    EnumSet<FoodTrait> t = EnumSet.noneOf(FoodTrait.class);
    if (f != null) {
      for (String x : f.traits) {
        try {
          t.add(FoodTrait.valueOf(x));
        } catch (Exception e) {
        }
      }
    } else t.addAll(FoodClassifier.classify(p, id));
    if (CompatConfig.isFishingExclusive(id)) t.add(FoodTrait.FISHING_EXCLUSIVE);
    return t;
  }

  /**
   * Maps the food's access rule to a yes or no for this player; the switch covers each access
   * value with no default.
   */
  private static boolean access(
      class_3222 player, Profile p, FoodOverride f, String id) {
    return switch (f.access) {
      case GENERAL -> true;
      case AQUATIC_ONLY -> p.is(OriginGroup.AQUATIC);
      case GOBLIN_ONLY -> p.is(OriginGroup.GOLD_LOVING);
      case FAE_PIXIE_ONLY ->
          originId(player).equals("medievalorigins:fae")
              || originId(player).equals("medievalorigins:pixie");
      case CUSTOM_ORIGINS -> f.customOrigins.contains(originId(player));
    };
  }

  /**
   * Returns the first of the player's origin ids that has a built-in profile, in the order
   * Origin.get yields them; players with none count as "origins:human".
   */
  private static String originId(class_3222 p) {
    for (Origin o : Origin.get(p).values()) {
      String id = o.getIdentifier().toString();
      if (OriginProfiles.ids().contains(id)) return id;
    }
    return "origins:human";
  }

  /**
   * beforeNewDay and afterNewDay bracket each day roll.
   */
  @Inject(method = "rollNewDay", at = @At("HEAD"), remap = false)
  private static void berryBeforeRoll(class_3222 player, long day, CallbackInfo info) {
    CravingGuard.beforeNewDay(player);
  }

  @Inject(method = "rollNewDay", at = @At("RETURN"), remap = false)
  private static void berryAfterRoll(class_3222 player, long day, CallbackInfo info) {
    CravingGuard.afterNewDay(player);
  }

  /**
   * recordCommitted runs after a reroll, unlock refresh or config refresh, whatever the reroll
   * returned.
   */
  @Inject(method = "reroll(Lnet/minecraft/class_3222;I)Z", at = @At("RETURN"), remap = false)
  private static void berryAfterReroll(class_3222 player, int slot, CallbackInfoReturnable<Boolean> info) {
    CravingGuard.recordCommitted(player);
  }

  @Inject(method = "refreshEmptyCravingsAfterUnlock", at = @At("RETURN"), remap = false)
  private static void berryAfterUnlockRefresh(class_3222 player, CallbackInfo info) {
    CravingGuard.recordCommitted(player);
  }

  @Inject(method = "refreshAfterConfigChange", at = @At("RETURN"), remap = false)
  private static void berryAfterConfigRefresh(class_3222 player, CallbackInfo info) {
    CravingGuard.recordCommitted(player);
  }
}
