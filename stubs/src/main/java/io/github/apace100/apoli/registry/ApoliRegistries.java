/*
 * Registers only apoli:meat, true when method_19264 is non-null and its method_19232 holds.
 */
package io.github.apace100.apoli.registry;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;

/** Stand-in for Apoli's registries: item conditions, with Apoli's own apoli:meat. */
public final class ApoliRegistries {
    public static final class_2378<ConditionFactory<class_1799>> ITEM_CONDITION = new class_2378<>(null);

    static {
        ConditionFactory<class_1799> meat = new ConditionFactory<>(new class_2960("apoli", "meat"), new SerializableData(),
                (data, stack) -> stack.method_7909().method_19264() != null && stack.method_7909().method_19264().method_19232());
        class_2378.method_10230(ITEM_CONDITION, meat.getSerializerId(), meat);
    }

    private ApoliRegistries() {}
}
