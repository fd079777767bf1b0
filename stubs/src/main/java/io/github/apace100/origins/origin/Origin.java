package io.github.apace100.origins.origin;

import io.github.apace100.apoli.power.PreventItemUsePower;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Stand-in for Origins' Origin: each player holds one origin on the origins:origin layer.
 * origins:avian carries a power that prevents meat; other origins carry no powers.
 */
public final class Origin {
    private static final class_2960 LAYER = new class_2960("origins", "origin");
    private static final Map<class_3222, Map<class_2960, Origin>> ORIGINS = new WeakHashMap<>();

    private final class_2960 id;
    private final List<Object> powers;

    private Origin(class_2960 id) {
        this.id = id;
        this.powers = id.equals(new class_2960("origins", "avian"))
                ? List.of(new PreventItemUsePower(new class_2960("apoli", "meat"))) : List.of();
    }

    /** Host side: sets the player's origin. */
    public static void set(class_3222 player, class_2960 originId) {
        ORIGINS.computeIfAbsent(player, ignored -> new LinkedHashMap<>()).put(LAYER, new Origin(originId));
    }

    /** The player's origins by layer; empty when none was chosen. */
    public static Map<class_2960, Origin> get(class_3222 player) {
        return new LinkedHashMap<>(ORIGINS.getOrDefault(player, Map.of()));
    }

    public class_2960 getIdentifier() { return id; }

    public List<Object> getPowers() { return powers; }
}
