package net.minecraft.server;

import com.mistrberry.spiceoflifeberry.PlayerCravings;
import com.mojang.brigadier.CommandDispatcher;

import io.github.apace100.origins.origin.Origin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4174;
import net.minecraft.class_6862;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Stand-in for the dedicated server: starts the loader, builds a small world (a few vanilla foods,
 * non-foods, tags and recipes, and the other-mod items the mod's rules name), then runs console
 * lines from standard input. A line is a command run as the console, or a host verb:
 * join NAME ORIGIN, as NAME COMMAND, tick N, newday, reroll NAME SLOT, unlock NAME, configchanged.
 */
public final class Main {
    static {
        food("minecraft:apple", 4, 0.3f, false);
        food("minecraft:golden_apple", 4, 1.2f, false);
        food("minecraft:melon_slice", 2, 0.3f, false);
        food("minecraft:sweet_berries", 2, 0.1f, false);
        food("minecraft:glow_berries", 2, 0.1f, false);
        food("minecraft:carrot", 3, 0.6f, false);
        food("minecraft:golden_carrot", 6, 1.2f, false);
        food("minecraft:potato", 1, 0.3f, false);
        food("minecraft:baked_potato", 5, 0.6f, false);
        food("minecraft:beetroot", 1, 0.6f, false);
        food("minecraft:beef", 3, 0.3f, true);
        food("minecraft:cooked_beef", 8, 0.8f, true);
        food("minecraft:porkchop", 3, 0.3f, true);
        food("minecraft:cooked_porkchop", 8, 0.8f, true);
        food("minecraft:chicken", 2, 0.3f, true);
        food("minecraft:cooked_chicken", 6, 0.6f, true);
        food("minecraft:rotten_flesh", 4, 0.1f, true);
        food("minecraft:cod", 2, 0.1f, false);
        food("minecraft:cooked_cod", 5, 0.6f, false);
        food("minecraft:salmon", 2, 0.1f, false);
        food("minecraft:cooked_salmon", 6, 0.8f, false);
        food("minecraft:dried_kelp", 1, 0.3f, false);
        food("minecraft:bread", 5, 0.6f, false);
        food("minecraft:cookie", 2, 0.1f, false);
        food("minecraft:pumpkin_pie", 8, 0.3f, false);
        food("minecraft:mushroom_stew", 6, 0.6f, false);
        food("minecraft:beetroot_soup", 6, 0.6f, false);
        food("minecraft:rabbit_stew", 10, 0.6f, true);
        food("minecraft:honey_bottle", 6, 0.1f, false);
        for (String id : new String[]{"minecraft:stick", "minecraft:wheat", "minecraft:sugar", "minecraft:egg",
                "minecraft:bowl", "minecraft:brown_mushroom", "minecraft:pumpkin", "minecraft:gold_nugget",
                "minecraft:gold_ingot", "minecraft:milk_bucket", "minecraft:cake", "minecraft:stone_pressure_plate"}) {
            food(id, 0, 0f, false);
        }
        food("tide:rainbow_trout", 2, 0.1f, false);
        food("golden_foods:golden_cookie", 4, 0.6f, false);
        food("sandwichable:sandwich", 6, 0.6f, false);
        food("vinery:red_grape", 2, 0.1f, false);

        tag("c:raw_fishes", "minecraft:cod", "minecraft:salmon", "tide:rainbow_trout");
        tag("c:foods/berries", "minecraft:sweet_berries", "minecraft:glow_berries");
        tag("c:foods/vegetables", "minecraft:carrot", "minecraft:potato", "minecraft:beetroot");
        tag("c:foods/soups", "minecraft:mushroom_stew", "minecraft:beetroot_soup", "minecraft:rabbit_stew");
        tag("c:foods/bread", "minecraft:bread");
        tag("c:foods/golden", "minecraft:golden_apple", "minecraft:golden_carrot");
        tag("origins:meat", "minecraft:beef", "minecraft:cooked_beef", "minecraft:porkchop", "minecraft:cooked_porkchop",
                "minecraft:chicken", "minecraft:cooked_chicken", "minecraft:rotten_flesh", "minecraft:rabbit_stew");
    }

    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    private long day;

    private Main() {
        recipe("minecraft:bread", "minecraft:wheat", "minecraft:wheat", "minecraft:wheat");
        recipe("minecraft:pumpkin_pie", "minecraft:pumpkin", "minecraft:sugar", "minecraft:egg");
        recipe("minecraft:mushroom_stew", "minecraft:brown_mushroom", "minecraft:bowl");
        recipe("minecraft:rabbit_stew", "minecraft:baked_potato", "minecraft:carrot", "minecraft:brown_mushroom", "minecraft:bowl");
        recipe("minecraft:golden_apple", "minecraft:apple", "minecraft:gold_ingot");
        recipe("minecraft:golden_carrot", "minecraft:carrot", "minecraft:gold_nugget");
    }

    public static void main(String[] args) throws Exception {
        Main host = start(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            host.run(line.trim());
        }
    }

    /** Launches the loader once, then builds a server, registers commands and starts it. */
    public static Main start(Path gameDir) throws Exception {
        FabricLoaderImpl.launch(gameDir);
        Main host = new Main();
        CommandRegistrationCallback.EVENT.invoker().register(host.dispatcher, new class_7157(), class_2170.class_5364.field_25420);
        // SERVER_STARTED fires right after command registration with no world loading first,
        // unlike the real server.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(host.server);
        return host;
    }

    public MinecraftServer server() { return server; }

    public CommandDispatcher<class_2168> dispatcher() { return dispatcher; }

    public class_3222 player(String name) { return players.get(name); }

    /** Runs one console line; errors are printed. */
    public void run(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    class_3222 player = players.computeIfAbsent(words[1], name -> {
                        class_3222 joined = new class_3222(server, name);
                        server.method_3760().method_14571().add(joined);
                        return joined;
                    });
                    Origin.set(player, new class_2960(words[2].split(":")[0], words[2].split(":")[1]));
                    System.out.println(words[1] + " is " + words[2]);
                }
                // Commands sent through "as" run at permission level 0 whatever the player's op
                // status, and the source carries only a name, not the player entity, unlike the
                // real server.
                case "as" -> dispatcher.execute(line.split("\\s+", 3)[2], new class_2168(words[1], 0));
                case "tick" -> {
                    // Ticks run only when asked, N at a time, instead of the real server's loop of
                    // 20 per second.
                    for (int i = 0; i < Integer.parseInt(words[1]); i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                }
                case "newday" -> {
                    // The day counts "newday" lines, not world time: it starts at 0, so the first
                    // newday makes it 1.
                    day++;
                    System.out.println("Day " + day);
                    for (class_3222 player : players.values()) PlayerCravings.rollNewDay(player, day);
                }
                case "reroll" -> System.out.println("reroll: " + PlayerCravings.reroll(players.get(words[1]), Integer.parseInt(words[2])));
                case "unlock" -> PlayerCravings.refreshEmptyCravingsAfterUnlock(players.get(words[1]));
                case "configchanged" -> {
                    for (class_3222 player : players.values()) PlayerCravings.refreshAfterConfigChange(player);
                }
                default -> dispatcher.execute(line, new class_2168("Server", 4));
            }
        } catch (Exception error) {
            System.out.println("Error: " + error.getMessage());
        }
    }

    private static void food(String id, int hunger, float saturation, boolean meat) {
        class_4174 food = hunger > 0 ? new class_4174(hunger, saturation, meat) : null;
        class_2378.method_10230(class_7923.field_41178, class_2960.method_12829(id), new class_1792(food));
    }

    private static void tag(String tag, String... ids) {
        class_6862<class_1792> key = class_6862.method_40092(class_7924.field_41197, class_2960.method_12829(tag));
        for (String id : ids) class_7923.field_41178.tag(key, item(id));
    }

    private void recipe(String output, String... ingredients) {
        class_1856[] slots = new class_1856[ingredients.length];
        for (int i = 0; i < slots.length; i++) slots[i] = new class_1856(new class_1799(item(ingredients[i])));
        server.method_3772().add(new class_1860<>(new class_1799(item(output)), slots));
    }

    private static class_1792 item(String id) { return class_7923.field_41178.method_10223(class_2960.method_12829(id)); }
}
