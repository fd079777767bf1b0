/*
 * Maps origin ids to built-in diet Profiles and resolves the effective profile for a player. The
 * static table is filled once from small factory helpers. Each lookup then layers the configured
 * origin rule on top through applyRule, which only adds traits and the aquatic group and never
 * removes anything. resolve starts from the player's origins, byId from an id with the active
 * config, and byIdStaged from an id with the staged config's rules; ids missing from the table use
 * the empty normal profile.
 */
package fyi.fairehaven.originsberry.profile;

import static fyi.fairehaven.originsberry.food.FoodTrait.*;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.FoodTrait;

import io.github.apace100.origins.origin.Origin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;

public final class OriginProfiles {
  /**
   * Written only in the static block; the Profiles stored here are shared bases, which applyRule
   * copies before adding to them.
   */
  private static final Map<String, Profile> PROFILES = new HashMap<>();

  static {
    // Keys are namespaced origin ids. For example, blazeborn gets strong COOKED_MEAL and SPICY
    // with group FIRE_FOOD_LOVING, and nothing forbidden, required or preferred.
    put("origins:human", normal());
    put("origins:avian", vegetarian());
    put("origins:arachnid", carnivore());
    put("origins:merling", aquatic());
    put("origins:blazeborn", groupedStrong(OriginGroup.FIRE_FOOD_LOVING, COOKED_MEAL, SPICY));
    put("origins:elytrian", normal());
    put("origins:enderian", normal());
    put("origins:feline", prefer(MEAT));
    put("origins:phantom", normal());
    put("origins:shulk", groupedStrong(OriginGroup.HEARTY_EATER, HEARTY));
    put("medievalorigins:alfiq", carnivore());
    put("medievalorigins:arachnae", carnivore());
    put("medievalorigins:banshee", normal());
    put("medievalorigins:dwarf", groupedStrong(OriginGroup.BREW_LOVING, BREW));
    put("medievalorigins:fae", prefer(GLOW_BERRY, CANDY, SWEET));
    put(
        "medievalorigins:goblin",
        groupedStrong(OriginGroup.GOLD_LOVING, GOLD_ASSOCIATED));
    put("medievalorigins:gorgon", normal());
    put("medievalorigins:high_elf", normal());
    put("medievalorigins:incubus", carnivoreStrong(SPICY));
    put("medievalorigins:moon_elf", normal());
    put("medievalorigins:ogre", groupedStrong(OriginGroup.HEARTY_EATER, HEARTY));
    put("medievalorigins:pixie", groupedStrong(OriginGroup.SWEET_TOOTH, GLOW_BERRY, CANDY, SWEET));
    put("medievalorigins:plague_victim", normal());
    put("medievalorigins:revenant", prefer(MEAT));
    put("medievalorigins:siren", aquatic());
    put("medievalorigins:valkyrie", normal());
    put("medievalorigins:wood_elf", vegetarian());
    put("medievalorigins:yeti", normal());
  }

  /**
   * Takes the first of the player's origins that has a table entry, in the order Origin.get's map
   * yields them, and applies its rule; origins outside the table are skipped.
   */
  public static Profile resolve(class_3222 player) {
    for (Origin o : Origin.get(player).values()) {
      Profile p = PROFILES.get(o.getIdentifier().toString());
      if (p != null) return applyOverride(o.getIdentifier().toString(), p);
    }
    return Profile.normal();
  }

  /**
   * Returns a sorted copy because the HashMap has no stable order; originId checks membership
   * against this list.
   */
  public static List<String> ids() {
    List<String> out = new ArrayList<>(PROFILES.keySet());
    Collections.sort(out);
    return out;
  }

  public static Profile byId(String id) {
    return applyOverride(id, PROFILES.getOrDefault(id, Profile.normal()));
  }

  /**
   * Uses the same base as byId, but with the rule from CompatConfig.staged(), so the result
   * reflects pending rules rather than active ones.
   */
  public static Profile byIdStaged(String id) {
    return applyRule(
        PROFILES.getOrDefault(id, Profile.normal()), CompatConfig.staged().originRules.get(id));
  }

  private static Profile applyOverride(String id, Profile base) {
    return applyRule(base, CompatConfig.originRule(id));
  }

  /**
   * Returns base itself when there is no rule; otherwise it works on copies, so table entries
   * never change. Trait names that are not FoodTrait constants are skipped. Example: carnivore
   * with forbiddenTraits ["DAIRY", "bogus"] yields forbidden {DAIRY}, while requiredAny and
   * preferred stay {MEAT}.
   */
  private static Profile applyRule(Profile base, CompatConfig.OriginRule r) {
    if (r == null) return base;
    // EnumSet.copyOf on an EnumSet works even when the set is empty, unlike the Collection
    // overload.
    EnumSet<FoodTrait> forbidden = EnumSet.copyOf(base.forbidden());
    EnumSet<FoodTrait> required = EnumSet.copyOf(base.requiredAny());
    EnumSet<FoodTrait> preferred = EnumSet.copyOf(base.preferred());
    EnumSet<FoodTrait> strong = EnumSet.copyOf(base.strong());
    for (String x : r.forbiddenTraits)
      try {
        forbidden.add(FoodTrait.valueOf(x));
      } catch (Exception e) {
      }
    for (String x : r.requiredAnyTraits)
      try {
        required.add(FoodTrait.valueOf(x));
      } catch (Exception e) {
      }
    for (String x : r.preferredTraits)
      try {
        preferred.add(FoodTrait.valueOf(x));
      } catch (Exception e) {
      }
    for (String x : r.strongTraits)
      try {
        strong.add(FoodTrait.valueOf(x));
      } catch (Exception e) {
      }
    EnumSet<OriginGroup> groups = EnumSet.copyOf(base.groups());
    // Aquatic membership is the only group a rule can grant; every other group comes from the
    // base.
    if (r.aquaticAccess) groups.add(OriginGroup.AQUATIC);
    return new Profile(forbidden, required, preferred, strong, groups);
  }

  private static void put(String id, Profile p) {
    PROFILES.put(id, p);
  }

  private static Profile normal() {
    return Profile.normal();
  }

  private static Profile profile(
      EnumSet<FoodTrait> forbidden,
      EnumSet<FoodTrait> required,
      EnumSet<FoodTrait> preferred,
      EnumSet<FoodTrait> strong,
      OriginGroup... groups) {
    // EnumSet.copyOf throws IllegalArgumentException on an empty non-EnumSet collection, so zero
    // groups go through noneOf instead.
    EnumSet<OriginGroup> g =
        groups.length == 0 ? EnumSet.noneOf(OriginGroup.class) : EnumSet.copyOf(Arrays.asList(groups));
    return new Profile(forbidden, required, preferred, strong, g);
  }

  /**
   * Needs at least one trait, since copying an empty list throws; the same holds for groupedStrong
   * and carnivoreStrong.
   */
  private static Profile prefer(FoodTrait... x) {
    return profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.copyOf(Arrays.asList(x)),
        EnumSet.noneOf(FoodTrait.class));
  }

  private static Profile groupedPrefer(OriginGroup group, FoodTrait... x) {
    return profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.copyOf(Arrays.asList(x)),
        EnumSet.noneOf(FoodTrait.class),
        group);
  }

  private static Profile groupedStrong(OriginGroup group, FoodTrait... x) {
    return profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.copyOf(Arrays.asList(x)),
        group);
  }

  /**
   * Forbids MEAT and SEAFOOD, and nothing else.
   */
  private static Profile vegetarian() {
    return profile(
        EnumSet.of(MEAT, SEAFOOD),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        OriginGroup.VEGETARIAN);
  }

  private static Profile vegan() {
    return profile(
        EnumSet.of(MEAT, SEAFOOD, DAIRY, EGG, HONEY, ANIMAL_PRODUCT),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        OriginGroup.VEGAN);
  }

  /**
   * Puts MEAT in both requiredAny and preferred.
   */
  private static Profile carnivore() {
    return profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.of(MEAT),
        EnumSet.of(MEAT),
        EnumSet.noneOf(FoodTrait.class),
        OriginGroup.CARNIVORE);
  }

  private static Profile carnivoreStrong(FoodTrait... x) {
    return profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.of(MEAT),
        EnumSet.of(MEAT),
        EnumSet.copyOf(Arrays.asList(x)),
        OriginGroup.CARNIVORE);
  }

  /**
   * Puts SEAFOOD in strong and adds the AQUATIC group, which the mixin's access and seafood
   * weighting check.
   */
  private static Profile aquatic() {
    return profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.of(SEAFOOD),
        OriginGroup.AQUATIC);
  }
}
