/*
 * Merges a bundled tab-separated resource of item cooldown families into a map the caller owns,
 * with one family name and a comma-separated member list per line. Families that already have
 * members keep them, except that a roasted bell pepper list matching the stock one is replaced. A
 * missing resource, a line without a tab or a read error throws IllegalStateException, and entries
 * already put in the map stay there.
 */
package fyi.fairehaven.originsberry.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class AdditionalCooldownFamilies {
    private AdditionalCooldownFamilies() {}
    public static void install(Map<String, List<String>> families) {
        // This list is used only to recognise the stock list; List.equals needs the same nine ids
        // in this order, so a reordered list is kept.
        List<String> roastedBellPeppers = Arrays.asList(
            "rusticdelight:roasted_bell_pepper_black","rusticdelight:roasted_bell_pepper_blue",
            "rusticdelight:roasted_bell_pepper_green","rusticdelight:roasted_bell_pepper_orange",
            "rusticdelight:roasted_bell_pepper_pink","rusticdelight:roasted_bell_pepper_purple",
            "rusticdelight:roasted_bell_pepper_red","rusticdelight:roasted_bell_pepper_white",
            "rusticdelight:roasted_bell_pepper_yellow");
        try (InputStream input = AdditionalCooldownFamilies.class.getClassLoader()
                .getResourceAsStream("origins_berry_compat_cooldown_families.tsv")) {
            if (input == null) throw new IllegalStateException("Missing curated cooldown-family resource");
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isBlank() || line.startsWith("#")) continue;
                    // Limit 2 splits on the first tab only; members are not trimmed, so "a, b"
                    // yields " b", and an empty column gives one empty id.
                    String[] columns = line.split("\t", 2);
                    if (columns.length != 2) throw new IllegalStateException("Bad cooldown family line");
                    // Copied into an ArrayList so the map receives a resizable list of its own.
                    List<String> members = new ArrayList<>(Arrays.asList(columns[1].split(",")));
                    List<String> existing = families.get(columns[0]);
                    // Curated entries only fill empty families, or replace the stock roasted bell pepper list
                    if (existing == null || existing.isEmpty()
                            || columns[0].equals("roasted_bell_peppers") && existing.equals(roastedBellPeppers))
                        families.put(columns[0], members);
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read curated cooldown families", exception);
        }
    }

}
