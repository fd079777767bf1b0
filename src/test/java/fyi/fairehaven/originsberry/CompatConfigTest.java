/*
 * Checks CompatConfig across loading, normalising, clamping and backups of the JSON settings file.
 * Settings live in a staged copy for editing and an active copy for use: applyStaged copies staged
 * into active, writes the file and makes a backup, and reloadFromDisk reads the file straight into
 * active. After each test the two backup files made by hand are deleted and the curated defaults
 * are applied again.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.config.CompatConfig.Data;
import java.io.IOException;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.*;

class CompatConfigTest {
    static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("origins-berry-compat");
    static final Path FILE = DIR.resolve("origins_berry_compat.json"), BACKUPS = DIR.resolve("backups");

    @AfterEach
    void restore() throws IOException {
        Files.deleteIfExists(BACKUPS.resolve("a.json"));
        Files.deleteIfExists(BACKUPS.resolve("b.json"));
        CompatConfig.restoreCuratedDefaults();
        CompatConfig.applyStaged();
    }

    /**
     * Writes the given JSON over the settings file, reloads it, and returns what became active.
     */
    static Data reload(String json) throws IOException {
        Files.writeString(FILE, json);
        CompatConfig.reloadFromDisk();
        return CompatConfig.active();
    }

    @Test
    void normalizeFillsGapsAndAddsBeachpartyOnlyToSchema1() throws IOException {
        Data d = reload("{\"schemaVersion\":1,\"allowedFoodNamespaces\":[\"minecraft\"],\"seafoodExceptionNamespaces\":null,"
                + "\"fishingRodExclusiveFoods\":[],\"cooldownFamilies\":{\"coffee\":[],\"mine\":[\"a:b\"]},"
                + "\"foodOverrides\":{\"x:y\":{\"eligibility\":null,\"primaryCategory\":null,\"access\":null}}}");
        // A schema-1 file is upgraded to version 2. Its namespace list gains beachparty, and null
        // or empty lists and families are refilled with defaults, while the non-empty "mine"
        // family keeps its own entries.
        assertEquals(2, d.schemaVersion);
        assertEquals(List.of("minecraft", "beachparty"), d.allowedFoodNamespaces);
        assertEquals(List.of("tide", "hybrid_aquatic", "aquamirae"), d.seafoodExceptionNamespaces);
        assertTrue(d.fishingRodExclusiveFoods.contains("tide:rainbow_trout"));
        assertFalse(d.cooldownFamilies.get("coffee").isEmpty());
        assertEquals(List.of("a:b"), d.cooldownFamilies.get("mine"));
        CompatConfig.FoodOverride f = d.foodOverrides.get("x:y");
        // Override fields left null take the defaults EXCLUDED, SIMPLE_FINISHED and GENERAL.
        assertEquals(CompatConfig.Eligibility.EXCLUDED, f.eligibility);
        assertEquals(CompatConfig.PrimaryCategory.SIMPLE_FINISHED, f.primaryCategory);
        assertEquals(CompatConfig.Access.GENERAL, f.access);

        // Under schema 1, a null namespace list becomes just beachparty. Under schema 2, nothing
        // is appended.
        assertEquals(List.of("beachparty"), reload("{\"schemaVersion\":1,\"allowedFoodNamespaces\":null}").allowedFoodNamespaces);
        assertEquals(List.of("minecraft"), reload("{\"schemaVersion\":2,\"allowedFoodNamespaces\":[\"minecraft\"]}").allowedFoodNamespaces);
    }

    @Test
    void applyStagedClamps() throws IOException {
        Data s = CompatConfig.staged();
        s.exactItemCooldownDays = 400;
        s.heartyHungerThreshold = 0;
        s.categoryRepetitionMultipliers = new double[]{1, 2, 3, 4};
        CompatConfig.applyStaged();
        Data a = CompatConfig.active();
        // Clamping happens on apply: 400 days becomes the 365 cap and a threshold of 0 becomes 1.
        assertEquals(365, a.exactItemCooldownDays);
        assertEquals(1, a.heartyHungerThreshold);
        // A four-entry multiplier array is replaced by the five defaults instead of being padded.
        assertArrayEquals(new double[]{0.20, 0.35, 0.50, 0.70, 0.85}, a.categoryRepetitionMultipliers);
        s = CompatConfig.staged();
        s.exactItemCooldownDays = -3;
        s.categoryRepetitionMultipliers = new double[]{-1, 25, 0.5, 3, 7, 30};
        CompatConfig.applyStaged();
        assertEquals(0, CompatConfig.cooldownDays());
        // A six-entry array keeps its length, and each value is clamped into 0 to 20; -3 days
        // becomes 0.
        assertArrayEquals(new double[]{0, 20, 0.5, 3, 7, 20}, CompatConfig.active().categoryRepetitionMultipliers);
    }

    @Test
    void keepsFiveBackups() throws Exception {
        for (int i = 0; i < 7; i++) {
            // The short pause keeps the seven applies apart in time. Of the seven backups they
            // make, five are left.
            Thread.sleep(15);
            CompatConfig.applyStaged();
        }
        try (var files = Files.list(BACKUPS)) {
            assertEquals(5, files.count());
        }
    }

    @Test
    void restoreStagesNewestBackupByMtime() throws Exception {
        CompatConfig.applyStaged();
        long now = System.currentTimeMillis();
        Path a = BACKUPS.resolve("a.json");
        Files.writeString(a, "{\"exactItemCooldownDays\":7}");
        // Setting the modified time a day ahead makes a.json the newest backup, whatever its name.
        Files.setLastModifiedTime(a, FileTime.fromMillis(now + 86_400_000L));
        CompatConfig.restorePreviousBackup();
        assertEquals(7, CompatConfig.staged().exactItemCooldownDays);
        // Restoring a backup only stages it. The active cooldown stays at the default 30 days, and
        // the change shows as unsaved.
        assertEquals(30, CompatConfig.cooldownDays());
        assertTrue(CompatConfig.hasUnsavedChanges());

        Path b = Files.createFile(BACKUPS.resolve("b.json"));
        // The empty b.json is now newest by time, and restoring it throws an IOException.
        Files.setLastModifiedTime(b, FileTime.fromMillis(now + 2 * 86_400_000L));
        assertThrows(IOException.class, CompatConfig::restorePreviousBackup);
    }
}
