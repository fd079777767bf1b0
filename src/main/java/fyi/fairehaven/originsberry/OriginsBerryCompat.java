/*
 * Wires up the compat features at startup: it registers item conditions, loads the config and
 * registers the admin command. It then hooks two server events: a pass over the server's list at
 * the end of each tick, and one audit write once the server has started.
 */
package fyi.fairehaven.originsberry;

import fyi.fairehaven.originsberry.admin.AdminCommand;
import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.CompatItemConditions;
import fyi.fairehaven.originsberry.food.CravingGuard;
import fyi.fairehaven.originsberry.food.FoodAudit;
import fyi.fairehaven.originsberry.food.OnlineTimeClock;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;

public final class OriginsBerryCompat implements ModInitializer {
    public static final String MOD_ID = "origins_berry_compat";
    @Override
    public void onInitialize() {
        CompatItemConditions.register();
        CompatConfig.load();
        AdminCommand.register();
        // At the end of every tick, each listed entry has its clock advanced before its active
        // craving is validated, in that order.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                OnlineTimeClock.tick(player);
                CravingGuard.validateActive(player);
            }
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server -> FoodAudit.write());
    }
}
