package io.github.apace100.apoli.power;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

/** Stand-in for Apoli's PreventItemUsePower: prevents items that pass any of its item conditions. */
public class PreventItemUsePower {
    private final List<ConditionFactory<class_1799>> conditions = new ArrayList<>();

    /** Each id is looked up in ApoliRegistries.ITEM_CONDITION; an unknown id is an error. */
    public PreventItemUsePower(class_2960... conditionIds) {
        for (class_2960 id : conditionIds) {
            ConditionFactory<class_1799> condition = ApoliRegistries.ITEM_CONDITION.method_10223(id);
            if (condition == null) throw new IllegalArgumentException("Unknown item condition " + id);
            conditions.add(condition);
        }
    }

    public boolean doesPrevent(class_1799 stack) {
        for (ConditionFactory<class_1799> condition : conditions) if (condition.test(stack)) return true;
        return false;
    }
}
