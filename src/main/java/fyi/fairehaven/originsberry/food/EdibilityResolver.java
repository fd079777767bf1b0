/*
 * Decides whether an item id is a registered food that a diet profile may eat, comparing the
 * item's trait set with the profile's forbidden and required traits.
 */
package fyi.fairehaven.originsberry.food;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.profile.Profile;

import java.util.Collections;
import java.util.EnumSet;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class EdibilityResolver {
    private EdibilityResolver() { }

    public static EnumSet<FoodTrait> traits(String id, CompatConfig.FoodOverride override) {
        EnumSet<FoodTrait> traits = EnumSet.noneOf(FoodTrait.class);
        if (override != null) {
            // Trait names from the override are matched to enum constants, and unknown names are
            // skipped. When an override exists, the classifier is not consulted.
            for (String trait : override.traits) {
                try {
                    traits.add(FoodTrait.valueOf(trait));
                } catch (Exception ignored) {
                }
            }
        } else {
            traits.addAll(FoodClassifier.classify(id));
        }

        // Added whether the traits came from the override or from the classifier.
        if (CompatConfig.isFishingExclusive(id)) traits.add(FoodTrait.FISHING_EXCLUSIVE);
        return traits;
    }

    public static boolean isActualFood(String id) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null || !class_7923.field_41178.method_10250(key)) return false;
        class_1792 item = class_7923.field_41178.method_10223(key);
        // Only registered items that have a food component count. An unparsable id or an
        // unregistered key returns false.
        return item != null && item.method_19264() != null;
    }

    public static boolean dietAllows(Profile profile, String id, CompatConfig.FoodOverride override) {
        if (!isActualFood(id)) return false;
        EnumSet<FoodTrait> traits = traits(id, override);
        if (!Collections.disjoint(traits, profile.forbidden())) return false;
        // Any forbidden trait rejects the food. An empty required set accepts it; otherwise at
        // least one required trait must be present.
        return profile.requiredAny().isEmpty() || !Collections.disjoint(traits, profile.requiredAny());
    }
}
