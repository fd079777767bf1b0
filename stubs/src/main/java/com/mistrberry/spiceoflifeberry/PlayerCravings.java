package com.mistrberry.spiceoflifeberry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Stand-in for Spice of Lifeberry's PlayerCravings: each day a player gets three cravings, kept
 * under "Cravings" in the player's data compound and synced to the client.
 */
public final class PlayerCravings {
    public static final int CRAVINGS_PER_DAY = 3;
    private static final Map<class_3222, class_2487> DATA = new WeakHashMap<>();

    private PlayerCravings() {}

    /** The player's Spice of Lifeberry data compound. */
    public static synchronized class_2487 root(class_3222 player) {
        return DATA.computeIfAbsent(player, ignored -> new class_2487());
    }

    public static void rollNewDay(class_3222 player, long day) {
        root(player).method_10544("Day", day);
        store(player, chooseFoods(player, day, CRAVINGS_PER_DAY, null));
        sync(player);
    }

    /** A null category means the whole food pool. */
    public static List<String> chooseFoods(class_3222 player, long day, int count, FoodCategory category) {
        Random random = new Random(day * 31L + player.method_5820().hashCode());
        return weightedFoodPick(player, candidatesFromFoodPool(player, category), count, random);
    }

    /** Every registered food, or those of the category. */
    public static List<String> candidatesFromFoodPool(class_3222 player, FoodCategory category) {
        List<String> out = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            String id = class_7923.field_41178.method_10221(item).toString();
            if (item.method_19263() && (category == null || category.items().contains(id))) out.add(id);
        }
        return out;
    }

    /** Draws up to count distinct ids, each with a chance in proportion to its craving weight. */
    public static List<String> weightedFoodPick(class_3222 player, List<String> pool, int count, Random random) {
        List<String> left = new ArrayList<>(new LinkedHashSet<>(pool));
        List<String> picked = new ArrayList<>();
        while (picked.size() < count && !left.isEmpty()) {
            double[] weights = new double[left.size()];
            double total = 0.0;
            for (int i = 0; i < weights.length; i++) {
                double weight = cravingWeight(player, left.get(i));
                weights[i] = Double.isFinite(weight) && weight > 0.0 ? weight : 0.0;
                total += weights[i];
            }
            if (total <= 0.0) break;
            double draw = random.nextDouble() * total;
            int index = 0;
            while (index < weights.length - 1 && (draw -= weights[index]) >= 0.0) index++;
            picked.add(left.remove(index));
        }
        return picked;
    }

    /** Every food starts with the same weight. */
    private static double cravingWeight(class_3222 player, String id) {
        return 1.0;
    }

    /** Replaces the craving in the slot with a new pick for the day; false when none could be made. */
    public static boolean reroll(class_3222 player, int slot) {
        List<String> current = cravings(player);
        if (slot < 0 || slot >= current.size()) return false;
        // One more than the player holds, so a pick that is not held yet can come up.
        for (String id : chooseFoods(player, root(player).method_10537("Day"), current.size() + 1, null)) {
            if (current.contains(id)) continue;
            current.set(slot, id);
            store(player, current);
            sync(player);
            return true;
        }
        return false;
    }

    /** Fills the day's list back up to three cravings. */
    public static void refreshEmptyCravingsAfterUnlock(class_3222 player) {
        List<String> current = cravings(player);
        for (String id : chooseFoods(player, root(player).method_10537("Day"), CRAVINGS_PER_DAY, null)) {
            if (current.size() < CRAVINGS_PER_DAY && !current.contains(id)) current.add(id);
        }
        store(player, current);
        sync(player);
    }

    /** Chooses the day's cravings again under the new settings. */
    public static void refreshAfterConfigChange(class_3222 player) {
        store(player, chooseFoods(player, root(player).method_10537("Day"), CRAVINGS_PER_DAY, null));
        sync(player);
    }

    /** Sends the player's cravings to the client; here they are printed. */
    public static void sync(class_3222 player) {
        System.out.println("[cravings] " + player.method_5820() + ": " + cravings(player));
    }

    private static List<String> cravings(class_3222 player) {
        class_2499 list = root(player).method_10554("Cravings", 8);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.method_10608(i));
        return out;
    }

    private static void store(class_3222 player, List<String> ids) {
        class_2499 list = new class_2499();
        for (String id : ids) list.add(class_2519.method_23256(id));
        root(player).method_10566("Cravings", list);
    }
}
