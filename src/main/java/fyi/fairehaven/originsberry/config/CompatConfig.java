/*
 * Holds the compatibility settings as two Data snapshots: ACTIVE, which the static getters read
 * for gameplay, and STAGED, which the GUI edits. load and reloadFromDisk parse the JSON file and
 * run normalize, which fills nulls, installs defaults and clamps through validate, then set both
 * snapshots. applyStaged backs up the old file, writes STAGED to disk and copies it into ACTIVE.
 * Snapshots are deep-copied through a Gson round trip, so the two never share objects. Load, apply
 * and most staged edits are synchronized on the class, while the ACTIVE getters take no lock.
 */
package fyi.fairehaven.originsberry.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * JSON-backed compatibility configuration with separate live and staged state.
 *
 * GUI edits mutate STAGED only. ACTIVE is changed only by load, reload, or an
 * explicit "Save and Apply." Closing the GUI without saving therefore cannot
 * alter the running config.
 */
public final class CompatConfig {
    /**
     * Pretty printing keeps the saved file readable by hand, and the same instance serializes
     * snapshots for the deep copies.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The settings file sits in a subfolder of the loader's config directory, and save writes a
     * ".tmp" sibling next to it first.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("origins-berry-compat").resolve("origins_berry_compat.json");
    /**
     * Holds the timestamped copies made by backupCurrent, which prunes them to the five newest.
     */
    private static final Path BACKUP_DIR = FabricLoader.getInstance().getConfigDir()
            .resolve("origins-berry-compat").resolve("backups");

    /**
     * Volatile because the unsynchronized readers below read ACTIVE without holding the lock.
     * Writers only ever swap in a fresh, normalized Data, so those readers see either the old Data
     * or the new one.
     */
    private static volatile Data ACTIVE = new Data();
    /**
     * A deep copy, so GUI edits never reach ACTIVE's objects; the synchronized methods read and
     * replace it.
     */
    private static Data STAGED = copy(ACTIVE);
    /**
     * GUI edits and restores set it, and it is cleared whenever STAGED is rebuilt from ACTIVE.
     */
    private static boolean DIRTY = false;

    private CompatConfig() {
    }

    /**
     * Writes the normalized result back to disk, so defaults that were filled in become visible in
     * the file. An unreadable file is left as it is for the user to fix, and defaults run until
     * then.
     */
    public static synchronized void load() {
        // Fallback snapshot that stays in use if the read fails.
        Data data = new Data();
        boolean readable = true;
        try {
            data = readDisk();
        } catch (IOException e) {
            readable = false;
            System.err.println("[Origins Berry Compat] " + e.getMessage() + "; using defaults, the file is left as it is.");
        }
        // Normalized before it goes live, so the unlocked readers never see a half-filled Data.
        normalize(data);
        ACTIVE = data;
        STAGED = copy(ACTIVE);
        DIRTY = false;
        if (!readable) return;
        try {
            // A readable or missing file is rewritten here, so a first start creates the file with
            // every default in it; a failed write is only logged and the loaded values stay live.
            save(ACTIVE);
        } catch (Exception e) {
            System.err.println("[Origins Berry Compat] Could not normalize config: " + e.getMessage());
        }
    }

    /** Reload from disk and discard unsaved GUI changes. An unreadable file throws and changes nothing. */
    public static synchronized void reloadFromDisk() throws IOException {
        // readDisk throws before any field is assigned, which keeps ACTIVE, STAGED and DIRTY
        // untouched on a bad file.
        Data data = readDisk();
        normalize(data);
        ACTIVE = data;
        STAGED = copy(ACTIVE);
        DIRTY = false;
    }

    public static synchronized void discardStaged() {
        // Another deep copy, so the discarded staged objects go away without affecting ACTIVE.
        STAGED = copy(ACTIVE);
        DIRTY = false;
    }

    public static synchronized void markDirty() {
        DIRTY = true;
    }

    public static synchronized boolean hasUnsavedChanges() {
        return DIRTY;
    }

    /**
     * Returns the live STAGED object, not a copy; callers change it in place, and this method does
     * not set DIRTY.
     */
    public static synchronized Data staged() {
        return STAGED;
    }

    /**
     * No lock is needed for the volatile read, but the returned Data is the live config, so
     * changing it alters live values without going through applyStaged.
     */
    public static Data active() {
        return ACTIVE;
    }

    /** The only operation that may change live values from the GUI. */
    public static synchronized void applyStaged() throws IOException {
        // Normalizing comes first, so the snapshot written to disk and made live is always in
        // range.
        normalize(STAGED);
        validate(STAGED);
        // The file is copied before it is overwritten, so restorePreviousBackup can bring back
        // what was on disk before this apply.
        backupCurrent();
        // If the write throws, ACTIVE, STAGED and DIRTY stay as they were and the GUI keeps its
        // unsaved edits.
        save(STAGED);
        // Two separate copies: ACTIVE gets its own objects, and STAGED is rebuilt from it so later
        // GUI edits cannot reach the live snapshot.
        ACTIVE = copy(STAGED);
        STAGED = copy(ACTIVE);
        DIRTY = false;
        System.out.println("[Origins Berry Compat] Configuration saved and applied live; no restart required.");
    }

    public static synchronized void restorePreviousBackup() throws IOException {
        if (!Files.exists(BACKUP_DIR)) throw new IOException("No configuration backup exists yet.");
        Path latest;
        try (Stream<Path> entries = Files.list(BACKUP_DIR)) {
            // Picks the newest file by modification time; a file whose time cannot be read counts
            // as 0 and loses to any other.
            latest = entries.filter(Files::isRegularFile)
                    .max(Comparator.comparingLong(CompatConfig::mtime))
                    .orElseThrow(() -> new IOException("No configuration backup exists yet."));
        }
        try (Reader r = Files.newBufferedReader(latest)) {
            Data d = GSON.fromJson(r, Data.class);
            // Gson yields null for a backup file with no content, which is rejected rather than
            // staged.
            if (d == null) throw new IOException("Backup is empty.");
            normalize(d);
            // Only STAGED changes here; the restored values go live after applyStaged, and DIRTY
            // marks them as unsaved.
            STAGED = d;
            DIRTY = true;
        }
    }

    public static synchronized void restoreCuratedDefaults() {
        // A fresh Data carries the field defaults, and normalize then adds the bundled curated
        // foods, cooldown families and fishing list; nothing goes live until applyStaged.
        STAGED = new Data();
        normalize(STAGED);
        DIRTY = true;
    }

    /**
     * A missing or empty file yields a fresh default Data. A read or parse error throws, so the
     * caller keeps the user's file and the running settings.
     */
    private static Data readDisk() throws IOException {
        try {
            // A missing file falls through to the default Data at the end.
            if (Files.exists(PATH)) {
                try (Reader r = Files.newBufferedReader(PATH)) {
                    Data d = GSON.fromJson(r, Data.class);
                    // Gson yields null for an empty file, which becomes defaults instead of a null
                    // snapshot.
                    return d == null ? new Data() : d;
                }
            }
        } catch (Exception e) {
            // Any failure, a JSON syntax error included, is wrapped as IOException so callers
            // handle one type.
            throw new IOException("Could not read config: " + e.getMessage(), e);
        }
        return new Data();
    }

    private static void save(Data data) throws IOException {
        Files.createDirectories(PATH.getParent());
        // For example "origins_berry_compat.json.tmp" in the same folder.
        Path tmp = PATH.resolveSibling(PATH.getFileName() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp)) {
            GSON.toJson(data, w);
        }
        try {
            // Writing the temporary file and then moving it means the real file is never
            // half-written; where the file system cannot move atomically, a plain replacing move
            // is used instead.
            Files.move(tmp, PATH, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, PATH, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Data copy(Data data) {
        // Deep copy by serializing to JSON and parsing back, so every list, map and nested object
        // is rebuilt.
        return GSON.fromJson(GSON.toJson(data), Data.class);
    }

    private static void backupCurrent() throws IOException {
        // Before the first save there is no file, and so nothing to back up.
        if (!Files.exists(PATH)) return;
        Files.createDirectories(BACKUP_DIR);
        // The name holds a millisecond timestamp, so two backups in the same millisecond share a
        // name and the later one replaces the earlier.
        String name = "origins_berry_compat-" + System.currentTimeMillis() + ".json";
        Files.copy(PATH, BACKUP_DIR.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        List<Path> backups = new ArrayList<>();
        try (Stream<Path> entries = Files.list(BACKUP_DIR)) {
            // Sorted newest first by modification time; every regular file in the folder counts,
            // not only those made here.
            entries.filter(Files::isRegularFile)
                    .sorted(Comparator.comparingLong(CompatConfig::mtime).reversed())
                    .forEach(backups::add);
        }
        // Keeps positions 0 to 4; with seven files, the two oldest at positions 5 and 6 are
        // deleted.
        for (int i = 5; i < backups.size(); i++) Files.deleteIfExists(backups.get(i));
    }

    private static long mtime(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (Exception e) {
            // An unreadable timestamp sorts as the oldest.
            return 0L;
        }
    }

    private static void validate(Data data) {
        // Integers are held to fixed ranges: a cooldown of 400 becomes 365 and -3 becomes 0, and a
        // hearty threshold of 0 becomes 1.
        data.exactItemCooldownDays = Math.max(0, Math.min(365, data.exactItemCooldownDays));
        data.categoryHistoryLength = Math.max(0, Math.min(10, data.categoryHistoryLength));
        data.heartyHungerThreshold = Math.max(1, Math.min(40, data.heartyHungerThreshold));
        // Every multiplier and preference weight is limited to 0.0 through 20.0.
        data.preferenceMultiplier = clamp(data.preferenceMultiplier, 0.0, 20.0);
        data.strongPreferenceMultiplier = clamp(data.strongPreferenceMultiplier, 0.0, 20.0);
        data.fishingRodExclusiveMultiplier = clamp(data.fishingRodExclusiveMultiplier, 0.0, 20.0);
        data.aquaticSeafoodPreference = clamp(data.aquaticSeafoodPreference, 0.0, 20.0);
        data.goblinGoldPreference = clamp(data.goblinGoldPreference, 0.0, 20.0);
        data.spicyPreference = clamp(data.spicyPreference, 0.0, 20.0);
        data.glowBerryPreference = clamp(data.glowBerryPreference, 0.0, 20.0);
        // An array shorter than five is replaced by the defaults; a longer one is kept, and each
        // extra entry is clamped as well.
        if (data.categoryRepetitionMultipliers == null || data.categoryRepetitionMultipliers.length < 5) {
            data.categoryRepetitionMultipliers = new double[]{0.20, 0.35, 0.50, 0.70, 0.85};
        }
        for (int i = 0; i < data.categoryRepetitionMultipliers.length; i++) {
            data.categoryRepetitionMultipliers[i] = clamp(data.categoryRepetitionMultipliers[i], 0.0, 20.0);
        }
    }

    private static double clamp(double x, double lo, double hi) {
        return Math.max(lo, Math.min(hi, x));
    }

    private static void normalize(Data data) {
        // Migration runs only when the stored schemaVersion is below 2: it adds "beachparty" to
        // the allow list once and stamps version 2 so it does not run again.
        if (data.schemaVersion < 2) {
            if (data.allowedFoodNamespaces == null) data.allowedFoodNamespaces = new ArrayList<>();
            if (!data.allowedFoodNamespaces.contains("beachparty")) data.allowedFoodNamespaces.add("beachparty");
            data.schemaVersion = 2;
        }
        // Null lists fall back to the same defaults that Data declares.
        if (data.allowedFoodNamespaces == null) {
            data.allowedFoodNamespaces = new ArrayList<>(List.of("minecraft", "farmersdelight", "rusticdelight",
                    "farm_and_charm", "bakery", "brewery", "candlelight", "vinery", "herbalbrews", "beachparty"));
        }
        if (data.seafoodExceptionNamespaces == null) {
            data.seafoodExceptionNamespaces = new ArrayList<>(List.of("tide", "hybrid_aquatic", "aquamirae"));
        }
        if (data.goldExclusiveNamespaces == null) {
            data.goldExclusiveNamespaces = new ArrayList<>(List.of("golden_foods"));
        }
        if (data.specialtyBeverageNamespaces == null) {
            data.specialtyBeverageNamespaces = new ArrayList<>(List.of("brewery", "vinery", "herbalbrews"));
        }
        if (data.fishingRodExclusiveFoods == null) data.fishingRodExclusiveFoods = new ArrayList<>();
        // An empty fishing list is refilled on every normalize, so it cannot stay empty across a
        // load.
        if (data.fishingRodExclusiveFoods.isEmpty()) data.fishingRodExclusiveFoods.addAll(defaultFishingRodExclusiveFoods());
        if (data.cooldownFamilies == null) data.cooldownFamilies = new LinkedHashMap<>();
        // Fills any built-in family that is missing or empty, then hands the map to
        // AdditionalCooldownFamilies.install.
        installCooldownFamilyDefaults(data.cooldownFamilies);
        if (data.foodOverrides == null) data.foodOverrides = new LinkedHashMap<>();
        if (data.curatedFoodDefaults == null) data.curatedFoodDefaults = new LinkedHashMap<>();
        // The bundled defaults are copied in only when the map is empty; a non-empty saved map is
        // kept as it is.
        if (data.curatedFoodDefaults.isEmpty()) data.curatedFoodDefaults.putAll(CuratedDefaults.foods());
        if (data.originRules == null) data.originRules = new LinkedHashMap<>();
        // Rules read from JSON may lack some lists, and empty lists let callers iterate without
        // null checks.
        for (OriginRule rule : data.originRules.values()) {
            if (rule.forbiddenTraits == null) rule.forbiddenTraits = new ArrayList<>();
            if (rule.requiredAnyTraits == null) rule.requiredAnyTraits = new ArrayList<>();
            if (rule.preferredTraits == null) rule.preferredTraits = new ArrayList<>();
            if (rule.strongTraits == null) rule.strongTraits = new ArrayList<>();
            if (rule.preferredCategories == null) rule.preferredCategories = new ArrayList<>();
            if (rule.strongCategories == null) rule.strongCategories = new ArrayList<>();
        }
        for (FoodOverride food : data.foodOverrides.values()) normalizeFood(food);
        for (FoodOverride food : data.curatedFoodDefaults.values()) normalizeFood(food);
        // Clamping runs last, once every structure exists.
        validate(data);
    }

    private static void normalizeFood(FoodOverride food) {
        if (food.traits == null) food.traits = new ArrayList<>();
        if (food.customOrigins == null) food.customOrigins = new ArrayList<>();
        if (food.originPreferenceOverrides == null) food.originPreferenceOverrides = new LinkedHashMap<>();
        // Missing enums get the same defaults as a new FoodOverride: EXCLUDED, SIMPLE_FINISHED and
        // GENERAL.
        if (food.eligibility == null) food.eligibility = Eligibility.EXCLUDED;
        if (food.primaryCategory == null) food.primaryCategory = PrimaryCategory.SIMPLE_FINISHED;
        if (food.access == null) food.access = Access.GENERAL;
    }

    /** Returns the namespace part of an item id, or an empty string if there is none. */
    private static String ns(String id) {
        if (id == null) return "";
        int c = id.indexOf(':');
        // "minecraft:apple" gives "minecraft"; "apple" and ":apple" give an empty string, because
        // a colon at index 0 does not count.
        return c > 0 ? id.substring(0, c) : "";
    }

    /**
     * Checks the namespace only, so every item of an allowed namespace passes.
     */
    public static boolean isSourceAllowed(String id) { return ACTIVE.allowedFoodNamespaces.contains(ns(id)); }

    public static boolean isSeafoodException(String id) { return ACTIVE.seafoodExceptionNamespaces.contains(ns(id)); }

    public static boolean isGoldExclusive(String id) { return ACTIVE.goldExclusiveNamespaces.contains(ns(id)); }

    /**
     * The same checks against STAGED, so the GUI can show the effect of unsaved edits.
     */
    public static boolean isStagedSourceAllowed(String id) { return STAGED.allowedFoodNamespaces.contains(ns(id)); }

    public static boolean isStagedSeafoodException(String id) { return STAGED.seafoodExceptionNamespaces.contains(ns(id)); }

    public static boolean isStagedGoldExclusive(String id) { return STAGED.goldExclusiveNamespaces.contains(ns(id)); }

    /**
     * Matches the full item id, not the namespace.
     */
    public static boolean isFishingExclusive(String id) { return ACTIVE.fishingRodExclusiveFoods.contains(id); }

    public static double preference() { return ACTIVE.preferenceMultiplier; }

    public static double strongPreference() { return ACTIVE.strongPreferenceMultiplier; }

    public static double fishingExclusive() { return ACTIVE.fishingRodExclusiveMultiplier; }

    /**
     * Returns the first family whose list holds the exact id, in the map's iteration order, or
     * null when the item is in none.
     */
    public static String cooldownFamily(String itemId) {
        for (var e : ACTIVE.cooldownFamilies.entrySet()) {
            if (e.getValue() != null && e.getValue().contains(itemId)) return e.getKey();
        }
        return null;
    }

    /**
     * Fixed values, not read from the configuration.
     */
    public static double preparedMeal() { return 1.0; }

    public static double rawBasic() { return 0.0; }

    public static int cooldownDays() { return ACTIVE.exactItemCooldownDays; }

    public static int heartyThreshold() { return ACTIVE.heartyHungerThreshold; }

    /**
     * Joins the four live namespace lists in this order; a namespace in several lists, such as
     * "brewery", appears once.
     */
    public static Set<String> diagnosticNamespaces() {
        Set<String> s = new LinkedHashSet<>();
        s.addAll(ACTIVE.allowedFoodNamespaces);
        s.addAll(ACTIVE.seafoodExceptionNamespaces);
        s.addAll(ACTIVE.goldExclusiveNamespaces);
        s.addAll(ACTIVE.specialtyBeverageNamespaces);
        return s;
    }

    private static void installCooldownFamilyDefaults(Map<String, List<String>> families) {
        // A family that was emptied counts as missing and is restored.
        if (families.get("roasted_bell_peppers") == null || families.get("roasted_bell_peppers").isEmpty()) {
            families.put("roasted_bell_peppers", colors("rusticdelight:roasted_bell_pepper_"));
        }
        if (families.get("bell_pepper_rolls") == null || families.get("bell_pepper_rolls").isEmpty()) {
            families.put("bell_pepper_rolls", colors("rusticdelight:bell_pepper_roll_"));
        }
        if (families.get("coffee") == null || families.get("coffee").isEmpty()) {
            families.put("coffee", new ArrayList<>(List.of(
                    "herbalbrews:coffee", "herbalbrews:milk_coffee",
                    "rusticdelight:coffee", "rusticdelight:dark_coffee", "rusticdelight:milk_coffee",
                    "rusticdelight:honey_coffee", "rusticdelight:chocolate_coffee", "rusticdelight:pumpkin_coffee",
                    "rusticdelight:syrup_coffee", "rusticdelight:cherry_blossom_coffee")));
        }
        AdditionalCooldownFamilies.install(families);
    }

    private static List<String> colors(String prefix) {
        List<String> o = new ArrayList<>();
        // Nine colour variants, for example "rusticdelight:roasted_bell_pepper_black".
        for (String c : List.of("black", "blue", "green", "orange", "pink", "purple", "red", "white", "yellow")) o.add(prefix + c);
        return o;
    }

    private static List<String> defaultFishingRodExclusiveFoods() {
        List<String> o = new ArrayList<>();
        // Picks the curated "tide:" foods tagged with both SEAFOOD and BASIC_RAW.
        for (String id : CuratedDefaults.foods().keySet()) {
            if (!id.startsWith("tide:")) continue;
            FoodOverride f = CuratedDefaults.foods().get(id);
            if (f != null && f.traits.contains("SEAFOOD") && f.traits.contains("BASIC_RAW")) o.add(id);
        }
        return o;
    }

    public enum Eligibility { PREPARED, SIMPLE_FALLBACK, SPECIAL, EXCLUDED }
    public enum PrimaryCategory { PREPARED_MEAL, LIGHT_MEAL_SIDE, BREAKFAST, SOUP_STEW, SEAFOOD_MEAL, SWEET_DESSERT, BAKED, DRINK, SIMPLE_FINISHED }
    public enum Access { GENERAL, AQUATIC_ONLY, GOBLIN_ONLY, FAE_PIXIE_ONLY, CUSTOM_ORIGINS }

    public static class OriginRule {
        public List<String> forbiddenTraits = new ArrayList<>();
        public List<String> requiredAnyTraits = new ArrayList<>();
        public List<String> preferredTraits = new ArrayList<>();
        public List<String> strongTraits = new ArrayList<>();
        public List<String> preferredCategories = new ArrayList<>();
        public List<String> strongCategories = new ArrayList<>();
        public boolean aquaticAccess = false;
        public double seafoodPreferenceOverride = 0.0;
    }

    /**
     * A new override starts EXCLUDED and not approved until it is edited.
     */
    public static class FoodOverride {
        public Eligibility eligibility = Eligibility.EXCLUDED;
        public PrimaryCategory primaryCategory = PrimaryCategory.SIMPLE_FINISHED;
        public List<String> traits = new ArrayList<>();
        public Access access = Access.GENERAL;
        public List<String> customOrigins = new ArrayList<>();
        public Map<String, Double> originPreferenceOverrides = new LinkedHashMap<>();
        public boolean approved = false;
    }

    public static synchronized void replaceStaged(Data candidate) {
        // normalize changes the caller's object in place, and STAGED then receives a copy, so
        // later changes to candidate do not reach it.
        normalize(candidate);
        STAGED = copy(candidate);
        DIRTY = true;
    }

    public static synchronized FoodOverride stagedFood(String itemId) {
        FoodOverride value = STAGED.foodOverrides.get(itemId);
        if (value == null) {
            FoodOverride curated = STAGED.curatedFoodDefaults.get(itemId);
            // Creates the entry on first access: a copy of the curated default if one exists,
            // otherwise a namespace-based default; this insert does not set DIRTY.
            value = curated == null ? defaultFoodOverride(itemId) : copyFood(curated);
            STAGED.foodOverrides.put(itemId, value);
        }
        return value;
    }

    /**
     * Returns explicit overrides only, with no curated fallback.
     */
    public static FoodOverride activeFood(String itemId) { return ACTIVE.foodOverrides.get(itemId); }

    public static FoodOverride effectiveFood(String itemId) {
        FoodOverride food = ACTIVE.foodOverrides.get(itemId);
        // An override wins over the curated entry; the result is null when the item has neither.
        return food != null ? food : ACTIVE.curatedFoodDefaults.get(itemId);
    }

    public static FoodOverride effectiveStagedFood(String itemId) {
        FoodOverride food = STAGED.foodOverrides.get(itemId);
        return food != null ? food : STAGED.curatedFoodDefaults.get(itemId);
    }

    /**
     * Live rules only; an origin without a rule gives null.
     */
    public static OriginRule originRule(String id) { return ACTIVE.originRules.get(id); }

    /**
     * Stores an empty rule on first access, so even reading a staged rule adds it to STAGED.
     */
    public static OriginRule stagedOriginRule(String id) { return STAGED.originRules.computeIfAbsent(id, key -> new OriginRule()); }

    public static synchronized void resetStagedFood(String itemId) {
        FoodOverride curated = STAGED.curatedFoodDefaults.get(itemId);
        // Without a curated default the override is removed, so effectiveStagedFood returns null
        // for the item; otherwise the curated values are copied back.
        if (curated == null) STAGED.foodOverrides.remove(itemId);
        else STAGED.foodOverrides.put(itemId, copyFood(curated));
        DIRTY = true;
    }

    public static synchronized void copyFoodSettings(String fromId, String toId) {
        // stagedFood may first create the entry for fromId, and the copy keeps the two items'
        // settings independent.
        STAGED.foodOverrides.put(toId, copyFood(stagedFood(fromId)));
        DIRTY = true;
    }

    public static FoodOverride defaultFoodOverride(String itemId) {
        FoodOverride override = new FoodOverride();
        String namespace = ns(itemId);
        // Reads the ACTIVE namespace lists; the gold check runs second, so a namespace in both
        // lists ends up GOBLIN_ONLY.
        if (ACTIVE.seafoodExceptionNamespaces.contains(namespace)) override.access = Access.AQUATIC_ONLY;
        if (ACTIVE.goldExclusiveNamespaces.contains(namespace)) override.access = Access.GOBLIN_ONLY;
        return override;
    }

    private static FoodOverride copyFood(FoodOverride food) {
        // The same JSON round-trip deep copy, for a single food.
        return GSON.fromJson(GSON.toJson(food), FoodOverride.class);
    }

    /**
     * The whole configuration snapshot, serialized field by field to the JSON file, with the field
     * initializers as defaults.
     */
    public static class Data {
        public int schemaVersion = 2;
        /**
         * Written into the file as guidance for people who edit it by hand.
         */
        public String _note = "Server-authoritative settings. Edit this JSON, then use /berrycompat reload. Use /berrycompat audit for diagnostics.";
        public boolean cravingGenerationEnabled = true;
        public boolean noDuplicateCravingCategories = true;
        public int exactItemCooldownDays = 30;
        public int categoryHistoryLength = 5;
        public double[] categoryRepetitionMultipliers = {0.20, 0.35, 0.50, 0.70, 0.85};
        public int heartyHungerThreshold = 12;
        public double preferenceMultiplier = 2.0;
        public double strongPreferenceMultiplier = 3.0;
        public double fishingRodExclusiveMultiplier = 0.15;
        public boolean downweightFishingRodExclusive = true;
        public boolean unknownFoodsRequireApproval = true;
        public List<String> allowedFoodNamespaces = new ArrayList<>(List.of("minecraft", "farmersdelight", "rusticdelight", "farm_and_charm", "bakery", "brewery", "candlelight", "vinery", "herbalbrews", "beachparty"));
        public List<String> seafoodExceptionNamespaces = new ArrayList<>(List.of("tide", "hybrid_aquatic", "aquamirae"));
        public List<String> goldExclusiveNamespaces = new ArrayList<>(List.of("golden_foods"));
        public List<String> specialtyBeverageNamespaces = new ArrayList<>(List.of("brewery", "vinery", "herbalbrews"));
        public List<String> fishingRodExclusiveFoods = new ArrayList<>();
        public Map<String, List<String>> cooldownFamilies = new LinkedHashMap<>();
        public Map<String, FoodOverride> foodOverrides = new LinkedHashMap<>();
        public Map<String, FoodOverride> curatedFoodDefaults = new LinkedHashMap<>();
        public Map<String, OriginRule> originRules = new LinkedHashMap<>();
        public double aquaticSeafoodPreference = 3.0;
        public double goblinGoldPreference = 3.0;
        public double spicyPreference = 2.0;
        public double glowBerryPreference = 3.0;
    }
}
