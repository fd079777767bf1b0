/*
 * Checks CategoryHistory, which keeps a player's recently eaten primary categories, newest first,
 * capped at the configured length. Each test sets the length through the staged config and
 * applyStaged, and restores the curated defaults afterwards so later tests see the stock length.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.*;

import com.mistrberry.spiceoflifeberry.PlayerCravings;
import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.CategoryHistory;
import java.io.IOException;
import java.util.List;
import net.minecraft.class_3222;
import org.junit.jupiter.api.*;

class CategoryHistoryTest {
    @AfterEach
    void restore() throws IOException {
        CompatConfig.restoreCuratedDefaults();
        CompatConfig.applyStaged();
    }

    /**
     * The length only takes effect once applied, because the history reads the active config.
     */
    static void length(int n) throws IOException {
        CompatConfig.staged().categoryHistoryLength = n;
        CompatConfig.applyStaged();
    }

    static void record(class_3222 p, String... foods) {
        CategoryHistory.record(p, List.of(foods));
    }

    @Test
    void newCategoriesGoFirstInReverseOrderUpToLength() throws IOException {
        class_3222 p = new class_3222(GameSession.host().server(), "CYT-order");
        record(p, "minecraft:cooked_cod", "minecraft:bread");
        record(p, "minecraft:cake", "x:unknown", "minecraft:cookie", "minecraft:mushroom_stew");
        // The newer record comes first, and within one record later foods lead. The cookie adds no
        // second SWEET_DESSERT and the unknown id adds no category, so cake, cookie and stew give
        // just two entries.
        assertEquals(List.of("SOUP_STEW", "SWEET_DESSERT", "BAKED", "SEAFOOD_MEAL"), CategoryHistory.recent(p));
        length(3);
        record(p, "minecraft:honey_bottle");
        // Raising the length back to 10 does not bring BAKED back, so the list was cut to three
        // when the honey bottle was recorded.
        length(10);
        assertEquals(List.of("DRINK", "SOUP_STEW", "SWEET_DESSERT"), CategoryHistory.recent(p));
    }

    @Test
    void lengthZeroRecordsNothing() throws IOException {
        class_3222 p = new class_3222(GameSession.host().server(), "CYT-off");
        length(0);
        record(p, "minecraft:bread");
        // With length zero, the recent-categories key in the player's craving data is never
        // created.
        assertFalse(PlayerCravings.root(p).method_10545("OriginsBerryRecentPrimaryCategories"));
    }
}
