/*
 * Registers one Apoli item condition, meat_sandwich in this mod's namespace, which takes no data
 * fields and is true when SandwichMeatResolver classifies the stack as a meat sandwich.
 */
package fyi.fairehaven.originsberry.food;

import fyi.fairehaven.originsberry.OriginsBerryCompat;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;

public final class CompatItemConditions {
    private CompatItemConditions() {
    }
    public static void register() {
        ConditionFactory<class_1799> sandwich = new ConditionFactory<>(new class_2960(OriginsBerryCompat.MOD_ID, "meat_sandwich"), new SerializableData(), (data, stack) -> SandwichMeatResolver.isMeatSandwich(stack));
        // The condition is stored under the factory's serializer id, which is the key data files
        // use to refer to it.
        class_2378.method_10230(ApoliRegistries.ITEM_CONDITION, sandwich.getSerializerId(), sandwich);
    }
}
