/*
 * Tags grouping origins by diet or taste; Profile.is tests membership.
 */
package fyi.fairehaven.originsberry.profile;

public enum OriginGroup {
  VEGETARIAN,
  VEGAN,
  CARNIVORE,
  AQUATIC,
  GOLD_LOVING,
  SWEET_TOOTH,
  BREW_LOVING,
  HEARTY_EATER,
  FIRE_FOOD_LOVING
}
