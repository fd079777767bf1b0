package com.mistrberry.spiceoflifeberry;

import java.util.Set;

/** Stand-in for Spice of Lifeberry's FoodCategory: a named group of food item ids. */
public record FoodCategory(String id, Set<String> items) {}
