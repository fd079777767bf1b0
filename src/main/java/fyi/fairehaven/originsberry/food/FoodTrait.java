package fyi.fairehaven.originsberry.food;

/** Food classification criteria. Items may carry several traits. */
public enum FoodTrait {
    /**
     * EnumSet iterates in this declaration order.
     */
    MEAT, SEAFOOD, DAIRY, EGG, HONEY, ANIMAL_PRODUCT,
    FRUIT, VEGETABLE, BERRY, GLOW_BERRY, SWEET, CANDY, DRINK, BREW, TEA,
    SOUP_STEW, BAKED, COOKED_MEAL, COOKED_MEAT, PREPARED, BASIC_RAW, HEARTY,
    SPICY, GOLD_ASSOCIATED, FISHING_EXCLUSIVE
}
