package io.github.apace100.apoli.power.factory.condition;

import io.github.apace100.calio.data.SerializableData;

import java.util.function.BiFunction;

import net.minecraft.class_2960;

/** Stand-in for Apoli's ConditionFactory: a condition type by id, tested on a value. */
public class ConditionFactory<T> {
    private final class_2960 id;
    private final SerializableData data;
    private final BiFunction<SerializableData.Instance, T, Boolean> condition;

    public ConditionFactory(class_2960 id, SerializableData data, BiFunction<SerializableData.Instance, T, Boolean> condition) {
        this.id = id;
        this.data = data;
        this.condition = condition;
    }

    public class_2960 getSerializerId() { return id; }

    /**
     * Each test gets a new empty Instance, so the stored data is never read.
     */
    public boolean test(T value) { return condition.apply(new SerializableData.Instance(), value); }
}
