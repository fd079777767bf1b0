/*
 * Gathers each power of the asked type from the player's origins.
 */
package io.github.apace100.apoli.component;

import io.github.apace100.origins.origin.Origin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

/** Stand-in for Apoli's PowerHolderComponent: the powers a player has from its origins. */
public final class PowerHolderComponent {
    private PowerHolderComponent() {}

    public static <T> List<T> getPowers(class_3222 player, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Origin origin : Origin.get(player).values()) {
            for (Object power : origin.getPowers()) if (type.isInstance(power)) out.add(type.cast(power));
        }
        return out;
    }
}
