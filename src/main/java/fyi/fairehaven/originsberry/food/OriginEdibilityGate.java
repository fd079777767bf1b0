/*
 * Decides whether a player may use an item, given as an id string, by building a one-item stack
 * and asking every PreventItemUsePower the player holds whether it blocks that stack; bad input or
 * any block gives false.
 */
package fyi.fairehaven.originsberry.food;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.power.PreventItemUsePower;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class OriginEdibilityGate {
    private OriginEdibilityGate() {}

    /** True when the item is registered and no power of the player prevents using it. */
    public static boolean allows(class_3222 player, String itemId) {
        if (player == null || itemId == null || itemId.isBlank()) return false;
        class_2960 id = class_2960.method_12829(itemId);
        // Unregistered ids return false before any item lookup.
        if (id == null || !class_7923.field_41178.method_10250(id)) return false;
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) return false;
        class_1799 stack = new class_1799(item);
        // With no such powers the list is empty and the item is allowed.
        List<PreventItemUsePower> prohibitions = PowerHolderComponent.getPowers(player, PreventItemUsePower.class);
        for (PreventItemUsePower prohibition : prohibitions) {
            if (prohibition.doesPrevent(stack)) return false;
        }
        return true;
    }
}
