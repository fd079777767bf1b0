/*
 * Runs the whole mod inside a shared game session, driving it through host commands such as join,
 * newday and tick, and reading results from each player's craving data. It covers three layers:
 * startup registration, config commands and the audit file; origin-aware candidate filtering,
 * weights and category-balanced picks; and the guards that drop cooling or disallowed cravings and
 * record new ones in CravingHistory and CategoryHistory. Every test ends by restoring and applying
 * the curated defaults so config edits do not leak into later tests.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mistrberry.spiceoflifeberry.PlayerCravings;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.CategoryHistory;
import fyi.fairehaven.originsberry.food.CravingGuard;
import fyi.fairehaven.originsberry.food.CravingHistory;
import fyi.fairehaven.originsberry.food.FoodClassifier;
import fyi.fairehaven.originsberry.food.FoodTrait;
import fyi.fairehaven.originsberry.food.OnlineTimeClock;
import fyi.fairehaven.originsberry.profile.OriginProfiles;

import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.origins.origin.Origin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod end to end, as the loader stand-in and the example server join it. */
class EndToEndTest {
    /**
     * Folder where the mod writes its settings file, audit file and backups.
     */
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("origins-berry-compat");
    private final Main host = GameSession.host();

    @AfterEach
    void restoreDefaults() throws Exception {
        CompatConfig.restoreCuratedDefaults();
        CompatConfig.applyStaged();
    }

    private class_3222 player(String name, String origin) {
        // Joining again under the same name changes the player's origin, which the tick test
        // relies on.
        host.run("join " + name + " " + origin);
        return host.player(name);
    }

    private static List<String> cravings(class_3222 player) {
        // Reads the stored Cravings list as ids, in stored order.
        class_2499 list = PlayerCravings.root(player).method_10554("Cravings", 8);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.method_10608(i));
        return out;
    }

    private static void setCravings(class_3222 player, String... ids) {
        // Replaces the whole Cravings list, so calling it with no ids clears it.
        class_2499 list = new class_2499();
        for (String id : ids) list.add(class_2519.method_23256(id));
        PlayerCravings.root(player).method_10566("Cravings", list);
    }

    private static double weight(class_3222 player, String id) throws Exception {
        // cravingWeight is reached by reflection with access forced, which lets the test read the
        // weight the host itself would use.
        Method method = PlayerCravings.class.getDeclaredMethod("cravingWeight", class_3222.class, String.class);
        method.setAccessible(true);
        return (double) method.invoke(null, player, id);
    }

    @Test
    void startRegistersConditionConfigCommandAndAudit() throws Exception {
        // The name is matched by suffix, so any prefix on the added method still counts.
        assertTrue(Arrays.stream(PlayerCravings.class.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith("uniqueCategories")));
        assertTrue(ApoliRegistries.ITEM_CONDITION.method_10250(new class_2960("origins_berry_compat", "meat_sandwich")));
        String config = Files.readString(DIR.resolve("origins_berry_compat.json"));
        assertTrue(config.contains("\"tide:rainbow_trout\"") && config.contains("\"cooked_fish\"") && config.contains("\"coffee\""));
        assertTrue(Files.exists(DIR.resolve("origins_berry_food_audit.tsv")));
        // The audit command returns 1 on success when run at permission level 4.
        assertEquals(1, host.dispatcher().execute("berrycompat audit", new class_2168("Server", 4)));
    }

    @Test
    void reloadReadsTheFileAndNeedsLevelTwo() throws Exception {
        Path file = DIR.resolve("origins_berry_compat.json");
        // The replace only matches the file's exact formatting, a colon followed by one space, so
        // a change in how the file is written would make this edit silently do nothing.
        Files.writeString(file, Files.readString(file).replace("\"noDuplicateCravingCategories\": true", "\"noDuplicateCravingCategories\": false"));
        // Level 1 is refused before the file is read, so the active value stays true.
        assertThrows(CommandSyntaxException.class, () -> host.dispatcher().execute("berrycompat reload", new class_2168("p", 1)));
        assertTrue(CompatConfig.active().noDuplicateCravingCategories);
        host.dispatcher().execute("berrycompat reload", new class_2168("op", 2));
        assertFalse(CompatConfig.active().noDuplicateCravingCategories);
        // A file left with a syntax error is kept as it is, and the running settings stay.
        String broken = Files.readString(file).substring(0, 200);
        Files.writeString(file, broken);
        assertEquals(0, host.dispatcher().execute("berrycompat reload", new class_2168("op", 2)));
        assertFalse(CompatConfig.active().noDuplicateCravingCategories);
        CompatConfig.load();
        assertEquals(broken, Files.readString(file));
    }

    @Test
    void auditRewritesTwelveColumnRowsForDiagnosticItems() throws Exception {
        Path file = DIR.resolve("origins_berry_food_audit.tsv");
        Files.delete(file);
        host.dispatcher().execute("berrycompat audit", new class_2168("Server", 4));
        List<String> rows = Files.readAllLines(file);
        assertTrue(rows.get(0).startsWith("item_id\tnamespace"));
        // Splitting with -1 keeps trailing empty fields, so rows whose last columns are empty
        // still count twelve.
        for (String row : rows) assertEquals(12, row.split("\t", -1).length, row);
        assertTrue(rows.stream().anyMatch(r -> r.startsWith("minecraft:cooked_beef\t") && r.endsWith("\tGENERAL\teffective curated/config classification")));
        // Sandwich items never reach the audit.
        assertFalse(rows.stream().anyMatch(r -> r.startsWith("sandwichable:")));
    }

    @Test
    void candidateFilterFollowsTheOrigin() throws Exception {
        // A null second argument asks for the whole food pool with no extra filter.
        List<String> avian = PlayerCravings.candidatesFromFoodPool(player("jc1", "origins:avian"), null);
        assertTrue(avian.contains("minecraft:mushroom_stew"));
        // Meat is prevented, apple EXCLUDED, tide fish aquatic-only, bread below the PREPARED tier.
        for (String id : List.of("minecraft:rabbit_stew", "minecraft:apple", "tide:rainbow_trout", "minecraft:bread")) {
            assertFalse(avian.contains(id), id);
        }
        assertTrue(PlayerCravings.candidatesFromFoodPool(player("jc2", "origins:merling"), null).contains("tide:rainbow_trout"));
        CompatConfig.staged().cravingGenerationEnabled = false;
        CompatConfig.applyStaged();
        // With generation disabled, the pool is empty for any origin; the player is fetched again
        // without rejoining.
        assertEquals(List.of(), PlayerCravings.candidatesFromFoodPool(host.player("jc2"), null));
    }

    @Test
    void weightsFollowTheOrigin() throws Exception {
        assertEquals(1.0, weight(player("jw1", "origins:human"), "minecraft:bread"));
        class_3222 merling = player("jw2", "origins:merling");
        assertEquals(3.0, weight(merling, "minecraft:cooked_cod"));
        // The merling doubles as a tripled seafood weight and the 0.15 factor for tide fish. The
        // product is compared with a tolerance because 3.0 * 0.15 is not exact in floating point.
        assertEquals(3.0 * 0.15, weight(merling, "tide:rainbow_trout"), 1e-9);
    }

    @Test
    void oneCravingPerCategory() throws Exception {
        class_3222 player = player("jk1", "origins:human");
        host.run("newday");
        List<String> cravings = cravings(player);
        assertEquals(3, cravings.size());
        // Three cravings from three distinct primary categories, judged by the effective config.
        assertEquals(3, new HashSet<>(cravings.stream().map(id -> CompatConfig.effectiveFood(id).primaryCategory).toList()).size());
        // The sandwich has no config entry: the balancer drops it, the host's own pick keeps it.
        List<String> pool = List.of("sandwichable:sandwich");
        // Each call gets a fresh Random(1), so both picks draw the same sequence and differ only
        // by the setting.
        assertEquals(List.of(), PlayerCravings.weightedFoodPick(player, pool, 1, new Random(1)));
        CompatConfig.staged().noDuplicateCravingCategories = false;
        CompatConfig.applyStaged();
        assertEquals(pool, PlayerCravings.weightedFoodPick(player, pool, 1, new Random(1)));
    }

    @Test
    void finishedPicksDropRepeatsFamiliesDisallowedAndCooling() {
        class_3222 avian = player("jf1", "origins:avian");
        CravingHistory.record(avian, List.of("minecraft:cookie"));
        // The second cod is a repeat, salmon shares cod's family, beef breaks the avian diet, null
        // is dropped, and the cookie is cooling from the record above. Bread stays, even though
        // the avian candidate pool leaves it out, so finish does not apply the tier filter.
        assertEquals(List.of("minecraft:cooked_cod", "minecraft:bread"), CravingGuard.finish(avian, Arrays.asList(
                "minecraft:cooked_cod", "minecraft:cooked_cod", "minecraft:cooked_salmon", "minecraft:cooked_beef",
                null, "minecraft:cookie", "minecraft:bread")));
    }

    @Test
    void newDayDropsCoolingAndDisallowedThenRecords() {
        class_3222 avian = player("jn1", "origins:avian");
        CravingHistory.record(avian, List.of("minecraft:bread"));
        // Bread sits in the list before the day turns, which is the state beforeNewDay sees.
        setCravings(avian, "minecraft:bread");
        CravingGuard.beforeNewDay(avian);
        setCravings(avian, "minecraft:bread", "minecraft:cooked_beef", "minecraft:cookie");
        CravingGuard.afterNewDay(avian);
        // Of the new list, bread is cooling and beef is meat, so only the cookie survives, and
        // afterNewDay records it.
        assertEquals(List.of("minecraft:cookie"), cravings(avian));
        assertTrue(CravingHistory.isCoolingDown(avian, "minecraft:cookie"));

        class_3222 human = player("jn2", "origins:human");
        PlayerCravings.rollNewDay(human, 7);
        for (String id : cravings(human)) assertTrue(CravingHistory.isCoolingDown(human, id), id);
        // Rolling seven cravings for a human leaves three recent categories, matching the three
        // cravings a day yields.
        assertEquals(3, CategoryHistory.recent(human).size());
    }

    @Test
    void rerollUnlockAndConfigRefreshRecordTheirCravings() {
        class_3222 player = player("jr1", "origins:human");
        PlayerCravings.rollNewDay(player, 3);
        List<String> before = cravings(player);
        assertTrue(PlayerCravings.reroll(player, 0));
        // The rerolled slot gets an id that was in none of the earlier slots.
        assertFalse(before.contains(cravings(player).get(0)));
        assertTrue(CravingHistory.isCoolingDown(player, cravings(player).get(0)));
        // The history is cleared between steps, so each cooling check proves that the step just
        // before it recorded its own cravings.
        CravingHistory.reset(player);
        setCravings(player);
        PlayerCravings.refreshEmptyCravingsAfterUnlock(player);
        for (String id : cravings(player)) assertTrue(CravingHistory.isCoolingDown(player, id), id);
        CravingHistory.reset(player);
        PlayerCravings.refreshAfterConfigChange(player);
        assertFalse(cravings(player).isEmpty());
        for (String id : cravings(player)) assertTrue(CravingHistory.isCoolingDown(player, id), id);
    }

    @Test
    void tickAdvancesClockAndDropsDisallowedEveryTwentyTicks() {
        class_3222 player = player("jt1", "origins:human");
        long start = OnlineTimeClock.ticks(player);
        setCravings(player, "minecraft:cooked_beef", "minecraft:bread");
        host.run("join jt1 origins:avian");
        // For example, with start 37 this ticks 2 to reach 39, one short of the next multiple of
        // 20, and beef is still there.
        host.run("tick " + (19 - start % 20));
        assertEquals(2, cravings(player).size());
        host.run("tick 1");
        // The tick that reaches 40 runs the check that drops cravings the new avian origin
        // disallows.
        assertEquals(List.of("minecraft:bread"), cravings(player));
        // The clock gained one per tick, so it now sits on the multiple of 20: 37 + 20 - 17 = 40.
        assertEquals(start + 20 - start % 20, OnlineTimeClock.ticks(player));
    }

    @Test
    void meatSandwichCondition() {
        ConditionFactory<class_1799> condition = ApoliRegistries.ITEM_CONDITION.method_10223(new class_2960("origins_berry_compat", "meat_sandwich"));
        // The condition finds the beef ingredient whether the Items list sits under BlockEntityTag
        // or directly in the stack tag.
        assertTrue(condition.test(sandwich("minecraft:cooked_beef", true)));
        assertTrue(condition.test(sandwich("minecraft:cooked_beef", false)));
        assertFalse(condition.test(sandwich("minecraft:bread", true)));
        class_2487 bread = new class_2487();
        bread.method_10566("id", class_2519.method_23256("minecraft:bread"));
        // A plain bread stack with no sandwich contents also fails.
        assertFalse(condition.test(class_1799.method_7915(bread)));
    }

    /**
     * Builds a sandwich stack compound whose Items list holds one item with the given id,
     * optionally nested under BlockEntityTag, and turns it into a stack.
     */
    private static class_1799 sandwich(String ingredient, boolean underBlockEntityTag) {
        class_2487 item = new class_2487();
        item.method_10566("id", class_2519.method_23256(ingredient));
        class_2499 items = new class_2499();
        items.add(item);
        class_2487 holder = new class_2487();
        holder.method_10566("Items", items);
        class_2487 tag = holder;
        if (underBlockEntityTag) {
            tag = new class_2487();
            tag.method_10566("BlockEntityTag", holder);
        }
        class_2487 stack = new class_2487();
        stack.method_10566("id", class_2519.method_23256("sandwichable:sandwich"));
        stack.method_10566("tag", tag);
        return class_1799.method_7915(stack);
    }

    @Test
    void configEditingApiStagesAppliesAndRestores() throws Exception {
        CompatConfig.stagedFood("minecraft:bread").eligibility = CompatConfig.Eligibility.EXCLUDED;
        // The field is edited directly on the staged object, so markDirty is called to flag the
        // change; the effective value stays SIMPLE_FALLBACK until applied.
        CompatConfig.markDirty();
        assertTrue(CompatConfig.hasUnsavedChanges());
        assertEquals(CompatConfig.Eligibility.SIMPLE_FALLBACK, CompatConfig.effectiveFood("minecraft:bread").eligibility);
        CompatConfig.discardStaged();
        assertFalse(CompatConfig.hasUnsavedChanges());
        assertEquals(CompatConfig.Eligibility.SIMPLE_FALLBACK, CompatConfig.stagedFood("minecraft:bread").eligibility);

        // Copying rabbit stew's settings onto bread is what makes bread PREPARED once applied.
        CompatConfig.copyFoodSettings("minecraft:rabbit_stew", "minecraft:bread");
        CompatConfig.stagedOriginRule("origins:human").forbiddenTraits.add("MEAT");
        CompatConfig.staged().allowedFoodNamespaces.remove("minecraft");
        assertFalse(CompatConfig.isStagedSourceAllowed("minecraft:bread"));
        // Staged and active views diverge: the staged namespaces drop minecraft while the active
        // ones still allow it, and the staged origin rule is already visible through byIdStaged.
        assertTrue(CompatConfig.isSourceAllowed("minecraft:bread"));
        assertTrue(OriginProfiles.byIdStaged("origins:human").forbidden().contains(FoodTrait.MEAT));
        CompatConfig.applyStaged();
        assertEquals(CompatConfig.Eligibility.PREPARED, CompatConfig.effectiveFood("minecraft:bread").eligibility);
        assertTrue(Files.list(DIR.resolve("backups")).count() >= 1);

        CompatConfig.resetStagedFood("minecraft:bread");
        assertEquals(CompatConfig.Eligibility.SIMPLE_FALLBACK, CompatConfig.stagedFood("minecraft:bread").eligibility);
        // The newest backup comes from this apply and still allows minecraft, so it holds the
        // settings from before the apply.
        CompatConfig.restorePreviousBackup();
        assertTrue(CompatConfig.isStagedSourceAllowed("minecraft:bread"));
        CompatConfig.restoreCuratedDefaults();
        assertTrue(CompatConfig.staged().foodOverrides.isEmpty() && CompatConfig.hasUnsavedChanges());
    }

    @Test
    void classifyInheritsFromRecipesWithAPlayer() {
        class_3222 player = player("jy1", "origins:human");
        // Without a player there is no recipe lookup, so rabbit stew lacks VEGETABLE.
        assertFalse(FoodClassifier.classify("minecraft:rabbit_stew").contains(FoodTrait.VEGETABLE));
        // With a player, traits of the recipe's ingredients are added, giving both VEGETABLE and
        // MEAT.
        var traits = FoodClassifier.classify(player, "minecraft:rabbit_stew");
        assertTrue(traits.contains(FoodTrait.VEGETABLE) && traits.contains(FoodTrait.MEAT));
        // The server's cache hands out copies, so a caller's edit does not reach the next caller.
        traits.clear();
        assertTrue(FoodClassifier.classify(player, "minecraft:rabbit_stew").contains(FoodTrait.VEGETABLE));
    }
}
