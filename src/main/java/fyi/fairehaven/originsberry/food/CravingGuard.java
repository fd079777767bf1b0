/*
 * Filters the craving list stored in player NBT by origin edibility and by per-food and per-family
 * cooldowns. Around a new-day craving roll, beforeNewDay saves which current cravings are already
 * cooling into a thread-local set. afterNewDay, on the same thread, drops those cravings and any
 * origin-forbidden ones, syncs if the list changed, records the survivors as history and clears
 * the saved set. finish filters a candidate list the same way, and validateActive periodically
 * re-checks origin rules on the live list.
 */
package fyi.fairehaven.originsberry.food;

import com.mistrberry.spiceoflifeberry.PlayerCravings;

import fyi.fairehaven.originsberry.config.CompatConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;

/** Late craving-selection guard that drops cravings which are cooling down or not allowed for the player's origin. */
public final class CravingGuard {
    private CravingGuard() {
    }
    /**
     * Held per thread so the saved set lasts from beforeNewDay to afterNewDay without being
     * written to the player. If afterNewDay runs without a prior beforeNewDay, it sees an empty
     * set.
     */
    private static final ThreadLocal<Set<String>> OLD_COOLING = ThreadLocal.withInitial(HashSet::new);

    public static void beforeNewDay(class_3222 player) {
        Set<String> old = OLD_COOLING.get();
        old.clear();
        class_2487 root = PlayerCravings.root(player);
        if (!root.method_10545("Cravings")) return;
        class_2499 list = root.method_10554("Cravings", 8);
        for (int i = 0; i < list.size(); i++) {
            String craving = list.method_10608(i);
            if (CravingHistory.isCoolingDown(player, craving)) old.add(craving);
        }
    }
    public static void afterNewDay(class_3222 player) {
        try {
            Set<String> old = OLD_COOLING.get();
            class_2487 root = PlayerCravings.root(player);
            if (!root.method_10545("Cravings")) return;
            class_2499 list = root.method_10554("Cravings", 8);
            class_2499 filtered = new class_2499();
            boolean changed = false;
            for (int i = 0; i < list.size(); i++) {
                String craving = list.method_10608(i);
                // Uses the saved set rather than a fresh cooldown check, so only cravings that
                // were already cooling before the new day are removed here.
                if (old.contains(craving) || !OriginEdibilityGate.allows(player, craving)) changed = true;
                else filtered.add(class_2519.method_23256(craving));
            }
            if (changed) {
                root.method_10566("Cravings", filtered);
                PlayerCravings.sync(player);
            }
            recordCommitted(player);
        } finally {
            // Cleared in finally so that an early return or an exception leaves no stale set on
            // this thread.
            OLD_COOLING.remove();
        }
    }

    /**
     * Keeps input order and drops null, blank, repeated, origin-forbidden and cooling ids, then
     * keeps only the first id of each cooldown family. For example, [a, b, a] with a and b in one
     * family becomes [a]. Null or empty input yields an immutable empty list.
     */
    public static List<String> finish(class_3222 player, List<String> values) {
        if (values == null || values.isEmpty()) return List.of();
        List<String> result = new ArrayList<>();
        Set<String> names = new HashSet<>();
        Set<String> families = new HashSet<>();
        for (String id : values) {
            if (id == null || id.isBlank() || !names.add(id) || !OriginEdibilityGate.allows(player, id) || CravingHistory.isCoolingDown(player, id)) continue;
            String family = CompatConfig.cooldownFamily(id);
            if (family != null && !families.add(family)) continue;
            result.add(id);
        }
        return result;
    }

    public static void recordCommitted(class_3222 player) {
        if (player == null) return;
        class_2487 root = PlayerCravings.root(player);
        if (!root.method_10545("Cravings")) return;
        class_2499 list = root.method_10554("Cravings", 8);
        // Applies the same filter as finish to the stored list without rewriting that list. The
        // result goes to CravingHistory, which timestamps each food and family and updates
        // category history.
        List<String> committed = new ArrayList<>();
        Set<String> names = new HashSet<>();
        Set<String> families = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            String id = list.method_10608(i);
            if (id == null || id.isBlank() || !names.add(id) || !OriginEdibilityGate.allows(player, id) || CravingHistory.isCoolingDown(player, id)) continue;
            String family = CompatConfig.cooldownFamily(id);
            if (family != null && !families.add(family)) continue;
            committed.add(id);
        }
        CravingHistory.record(player, committed);
    }

    public static void validateActive(class_3222 player) {
        // Runs on every 20th tick of online time and removes only origin-forbidden cravings,
        // leaving cooling ones in place.
        if (OnlineTimeClock.ticks(player) % 20L != 0L) return;
        class_2487 root = PlayerCravings.root(player);
        if (!root.method_10545("Cravings")) return;
        class_2499 list = root.method_10554("Cravings", 8);
        class_2499 filtered = new class_2499();
        boolean changed = false;
        for (int i = 0; i < list.size(); i++) {
            String id = list.method_10608(i);
            if (!OriginEdibilityGate.allows(player, id)) {
                changed = true;
                continue;
            }
            filtered.add(class_2519.method_23256(id));
        }
        if (changed) {
            root.method_10566("Cravings", filtered);
            PlayerCravings.sync(player);
        }
    }
}
