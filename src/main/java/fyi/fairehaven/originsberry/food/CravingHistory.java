/*
 * Keeps two NBT compounds that map a food id, or a cooldown family, to the online-time tick when
 * it was last selected, and judges cooldowns from them. record stamps the selected foods and their
 * families with the current tick, prunes old stamps and passes the foods on to CategoryHistory.
 * isCoolingDown checks the food's own stamp first and then its family's, and applyCooldown filters
 * a list with it.
 */
package fyi.fairehaven.originsberry.food;

import com.mistrberry.spiceoflifeberry.PlayerCravings;

import fyi.fairehaven.originsberry.config.CompatConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Persistent per-player short-term craving memory.
 *
 * <p>Recent individual foods and optional curated craving families are stored
 * separately inside Spice of Lifeberry's own player-data compound, so a food
 * also cools down while another member of its family was used recently.</p>
 */
public final class CravingHistory {
    private static final String HISTORY = "OriginsBerryCravingHistoryTicks";
    private static final String FAMILIES = "OriginsBerryCravingFamilyHistoryTicks";
    private CravingHistory() {
    }

    private static class_2487 root(class_3222 player) {
        return PlayerCravings.root(player);
    }

    /**
     * Creates an empty child compound when one is missing, so even a cooldown read adds both
     * compounds to the player data.
     */
    private static class_2487 compound(class_3222 player, String name) {
        class_2487 root = root(player);
        if (!root.method_10545(name)) root.method_10566(name, new class_2487());
        return root.method_10562(name);
    }

    public static long currentTicks(class_3222 player) {
        return OnlineTimeClock.ticks(player);
    }

    private static long cooldownTicks() {
        // A Minecraft day is 24000 ticks, so 2 configured days give 48000. Negative days clamp to
        // 0, and then every check reports no cooldown.
        return Math.max(0L, CompatConfig.cooldownDays()) * 24_000L;
    }

    private static boolean cooling(class_2487 history, String key, long now) {
        if (!history.method_10545(key)) return false;
        // A stamp at tick 10000, checked at 40000 with a 24000-tick cooldown, gives elapsed 30000,
        // so it is not cooling. A stamp later than now gives a negative elapsed and also counts as
        // not cooling.
        long elapsed = now - history.method_10537(key);
        return elapsed >= 0L && elapsed < cooldownTicks();
    }

    public static boolean isCoolingDown(class_3222 player, String id) {
        long now = currentTicks(player);
        if (cooling(compound(player, HISTORY), id, now)) return true;
        String family = CompatConfig.cooldownFamily(id);
        return family != null && cooling(compound(player, FAMILIES), family, now);
    }

    public static List<String> applyCooldown(class_3222 player, List<String> foods) {
        // An empty list is returned as the same instance. Otherwise the result is a new list of
        // the foods that are not cooling, in input order.
        if (foods.isEmpty()) return foods;
        List<String> allowed = new ArrayList<>();
        for (String food : foods) {
            if (!isCoolingDown(player, food)) allowed.add(food);
        }
        return allowed;
    }

    public static void record(class_3222 player, List<String> selectedFoods) {
        if (selectedFoods == null || selectedFoods.isEmpty()) {
            CategoryHistory.record(player, selectedFoods);
            return;
        }
        long now = currentTicks(player);
        class_2487 history = compound(player, HISTORY);
        class_2487 families = compound(player, FAMILIES);
        for (String food : selectedFoods) {
            if (food == null || food.isBlank()) continue;
            history.method_10544(food, now);
            String family = CompatConfig.cooldownFamily(food);
            if (family != null) families.method_10544(family, now);
        }
        prune(history, now);
        prune(families, now);
        CategoryHistory.record(player, selectedFoods);
    }

    public static void reset(class_3222 player) {
        // Clears the food and family stamps only; the separate category history stays.
        root(player).method_10551(HISTORY);
        root(player).method_10551(FAMILIES);
    }

    private static void prune(class_2487 history, long now) {
        // Stamps are kept for at least 720000 ticks, or for the cooldown plus 120000 when that is
        // larger, so no stamp still inside its cooldown is removed. With 3 days the sum is 192000,
        // so 720000 applies. Stale keys are collected first and removed afterwards, not during
        // iteration.
        long retention = Math.max(720_000L, cooldownTicks() + 120_000L);
        List<String> stale = new ArrayList<>();
        for (String key : history.method_10541()) {
            if (now - history.method_10537(key) > retention) stale.add(key);
        }
        for (String key : stale) history.method_10551(key);
    }
}
