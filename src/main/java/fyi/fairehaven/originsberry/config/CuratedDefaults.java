/*
 * Reads the bundled curated_food_defaults.json once and caches the map for all later calls; a
 * missing, empty or broken resource caches an empty map instead.
 */
package fyi.fairehaven.originsberry.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Loads curated food classifications bundled in the mod jar. */
public final class CuratedDefaults {
    /**
     * Null until the first call, which sets it on every path.
     */
    private static Map<String, CompatConfig.FoodOverride> foods;

    private CuratedDefaults() {
    }

    public static synchronized Map<String, CompatConfig.FoodOverride> foods() {
        if (foods != null) return foods;
        try (InputStream in = CuratedDefaults.class.getResourceAsStream("/curated_food_defaults.json")) {
            // A missing resource gives an empty map.
            if (in == null) return foods = Map.of();
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Type t = new TypeToken<LinkedHashMap<String, CompatConfig.FoodOverride>>() {}.getType();
                Map<String, CompatConfig.FoodOverride> m = new Gson().fromJson(r, t);
                // Read-only view, so callers cannot alter the shared cache.
                return foods = Collections.unmodifiableMap(m == null ? Map.of() : m);
            }
        } catch (Exception e) {
            // The failure is logged and an empty map is cached, so it is not retried.
            System.err.println("[Origins Berry Compat] Could not load curated defaults: " + e.getMessage());
            return foods = Map.of();
        }
    }
}
