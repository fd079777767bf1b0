/*
 * Holds an origin's diet as four trait sets plus its groups; normal() gives the all-empty profile,
 * and is() tests group membership. The sets are mutable EnumSets, so changes go through copies, as
 * OriginProfiles.applyRule does.
 */
package fyi.fairehaven.originsberry.profile;

import fyi.fairehaven.originsberry.food.FoodTrait;

import java.util.EnumSet;

public record Profile(
    EnumSet<FoodTrait> forbidden,
    EnumSet<FoodTrait> requiredAny,
    EnumSet<FoodTrait> preferred,
    EnumSet<FoodTrait> strong,
    EnumSet<OriginGroup> groups) {
  public static Profile normal() {
    return new Profile(
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(FoodTrait.class),
        EnumSet.noneOf(OriginGroup.class));
  }

  public boolean is(OriginGroup group) {
    return groups.contains(group);
  }
}
