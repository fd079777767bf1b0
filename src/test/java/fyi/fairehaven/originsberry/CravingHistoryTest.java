/*
 * Checks CravingHistory, which remembers per player when each food and its cooldown family were
 * craved. It measures time with the online-tick counter kept in the player's craving data. WINDOW
 * is the active cooldown in days times 24000 ticks, read once when the class loads. The clock
 * helper lets each test move that counter by hand.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.*;

import com.mistrberry.spiceoflifeberry.PlayerCravings;
import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.CravingHistory;
import java.util.List;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class CravingHistoryTest {
    static final String COD = "minecraft:cooked_cod", SALMON = "minecraft:cooked_salmon", BREAD = "minecraft:bread";
    static final long WINDOW = CompatConfig.cooldownDays() * 24_000L;

    static class_3222 player(String name) {
        return new class_3222(GameSession.host().server(), name);
    }

    static void clock(class_3222 p, long t) {
        // Writes t under the online-ticks key, which the history reads as the current time.
        PlayerCravings.root(p).method_10544("OriginsBerryOnlineTicks", t);
    }

    @Test
    void foodAndFamilyCoolForTheWindowOnly() {
        class_3222 p = player("CHT-window");
        clock(p, 1000);
        CravingHistory.record(p, List.of(COD));
        assertTrue(CravingHistory.isCoolingDown(p, COD));
        // Recording cod also cools salmon through their shared family, while bread stays free.
        assertTrue(CravingHistory.isCoolingDown(p, SALMON));
        assertFalse(CravingHistory.isCoolingDown(p, BREAD));
        clock(p, 1000 + WINDOW - 1);
        assertTrue(CravingHistory.isCoolingDown(p, SALMON));
        // The window is half-open: a record at 1000 cools through 1000+WINDOW-1 and ends exactly
        // at 1000+WINDOW.
        clock(p, 1000 + WINDOW);
        assertFalse(CravingHistory.isCoolingDown(p, COD));
        assertFalse(CravingHistory.isCoolingDown(p, SALMON));
        clock(p, 999);
        // A clock earlier than the record time also reads as not cooling, so the check requires
        // the elapsed time to be zero or more.
        assertFalse(CravingHistory.isCoolingDown(p, COD));
        assertFalse(CravingHistory.isCoolingDown(p, SALMON));
    }

    @Test
    void recordPrunesPastRetentionAndResetClears() {
        class_3222 p = player("CHT-prune");
        class_2487 root = PlayerCravings.root(p);
        // Entries are kept for WINDOW plus 120000 ticks. With 30 days that is 720000 + 120000 =
        // 840000.
        long keep = WINDOW + 120_000L;
        clock(p, 0);
        CravingHistory.record(p, List.of(COD));
        clock(p, keep);
        CravingHistory.record(p, List.of(BREAD));
        // At exactly keep ticks old, the cod entry survives the prune that recording bread
        // triggers.
        assertTrue(root.method_10562("OriginsBerryCravingHistoryTicks").method_10545(COD));
        clock(p, keep + 1);
        CravingHistory.record(p, List.of(BREAD));
        // One tick later, recording removes both the cod entry and its cooked_fish family entry.
        assertFalse(root.method_10562("OriginsBerryCravingHistoryTicks").method_10545(COD));
        assertFalse(root.method_10562("OriginsBerryCravingFamilyHistoryTicks").method_10545("cooked_fish"));
        assertTrue(CravingHistory.isCoolingDown(p, BREAD));
        CravingHistory.reset(p);
        assertFalse(CravingHistory.isCoolingDown(p, BREAD));
    }
}
