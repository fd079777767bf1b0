/*
 * Checks how AdditionalCooldownFamilies.install merges cooldown families from a TSV into a mutable
 * map of family name to item ids. The first test runs the class as already loaded. The other two
 * write their own TSV into a temporary folder and load a separate copy of the class through the
 * local install helper. Together they cover three cases: filling empty or missing families,
 * replacing the roasted-pepper family only when it matches the stock list in order, and failing
 * part-way through a malformed file.
 */
package fyi.fairehaven.originsberry;

import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.config.AdditionalCooldownFamilies;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdditionalCooldownFamiliesTest {
    @Test
    void fillsOnlyEmptyOrMissingFamilies() {
        // The map is copied into a HashMap because install writes into it. The cooked_fish entry
        // is empty, so it gets filled; golden_produce already has an entry, so it is kept;
        // cooked_small_game is absent, so it gets added.
        Map<String, List<String>> m = new HashMap<>(Map.of("cooked_fish", List.of(), "golden_produce", List.of("x:y")));
        AdditionalCooldownFamilies.install(m);
        assertEquals(List.of("minecraft:cooked_cod", "minecraft:cooked_salmon"), m.get("cooked_fish"));
        assertEquals(List.of("x:y"), m.get("golden_produce"));
        assertEquals(List.of("minecraft:cooked_chicken", "minecraft:cooked_rabbit"), m.get("cooked_small_game"));
    }

    /** Runs install against another TSV, in a class loader of its own. */
    static void install(Path dir, String tsv, Map<String, List<String>> families) throws Exception {
        // The file takes the name install looks up, placed in the temporary folder rather than
        // beside the compiled classes.
        Files.writeString(dir.resolve("origins_berry_compat_cooldown_families.tsv"), tsv);
        URL classes = AdditionalCooldownFamilies.class.getProtectionDomain().getCodeSource().getLocation();
        // The temporary folder comes first in the search path, so resources of that name resolve
        // to the file just written. The platform parent cannot see the test classes, so each call
        // defines a fresh copy of the class.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL(), classes}, ClassLoader.getPlatformClassLoader())) {
            loader.loadClass(AdditionalCooldownFamilies.class.getName()).getMethod("install", Map.class).invoke(null, families);
        } catch (InvocationTargetException e) {
            // The reflective call wraps whatever install throws; unwrapping it lets callers assert
            // on the real exception type.
            throw (Exception) e.getCause();
        }
    }

    @Test
    void replacesRoastedPeppersOnlyWhenStockInOrder(@TempDir Path tmp) throws Exception {
        // Builds the nine stock pepper ids in alphabetical colour order. The reversed copy below
        // holds the same ids, so only order sets it apart.
        List<String> stock = new ArrayList<>();
        for (String c : "black blue green orange pink purple red white yellow".split(" "))
            stock.add("rusticdelight:roasted_bell_pepper_" + c);
        List<String> reordered = new ArrayList<>(stock);
        Collections.reverse(reordered);
        Map<String, List<String>> m = new HashMap<>(Map.of("roasted_bell_peppers", stock));
        // The family equals the stock list exactly, so the TSV row replaces it.
        install(tmp, "roasted_bell_peppers\tx:new\n", m);
        assertEquals(List.of("x:new"), m.get("roasted_bell_peppers"));
        m.put("roasted_bell_peppers", reordered);
        // Same ids in a different order count as customised, and the TSV leaves them alone.
        install(tmp, "roasted_bell_peppers\tx:new\n", m);
        assertEquals(reordered, m.get("roasted_bell_peppers"));
    }

    @Test
    void lineWithoutTabStopsTheInstallButKeepsEarlierFamilies(@TempDir Path tmp) {
        Map<String, List<String>> m = new HashMap<>();
        // The hash line is skipped. The row "first\ta:b,,c," keeps its inner empty entry and drops
        // the trailing one. The tab-less line throws, so "last" is never read.
        assertThrows(IllegalStateException.class, () -> install(tmp, "# c\nfirst\ta:b,,c,\nno tab here\nlast\td:e\n", m));
        // Exact equality shows the map holds only the rows read before the bad line, and nothing
        // from any other source.
        assertEquals(Map.of("first", List.of("a:b", "", "c")), m);
    }
}
