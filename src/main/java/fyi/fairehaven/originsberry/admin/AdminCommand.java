/*
 * Adds a berrycompat command with reload and audit subcommands. These re-read the configuration
 * from disk or regenerate the food audit, and each replies to the sender with the outcome.
 */
package fyi.fairehaven.originsberry.admin;

import com.mojang.brigadier.CommandDispatcher;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.food.FoodAudit;

import java.io.IOException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class AdminCommand {
    private AdminCommand() {}
    public static void register() {
        // Building the tree waits for the registration callback, which supplies the dispatcher;
        // the registry access and environment arguments are ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // The method_9259(2) check sits on the root literal, so both subcommands share it.
        dispatcher.register(class_2170.method_9247("berrycompat")
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9247("reload").executes(context -> reload(context.getSource())))
            .then(class_2170.method_9247("audit").executes(context -> audit(context.getSource())))
        );
    }

    /**
     * Returns 1 so the run counts as one success, or 0 when the file can't be read.
     */
    private static int reload(class_2168 source) {
        try {
            CompatConfig.reloadFromDisk();
        } catch (IOException e) {
            // The exception message is passed through as error feedback, and the zero result marks
            // the run as failed.
            source.method_9213(class_2561.method_43470("Berry Compat: " + e.getMessage() + "; the running configuration is unchanged."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Berry Compat: configuration reloaded from disk."), false);
        return 1;
    }

    /**
     * Always reports success; an exception thrown by FoodAudit.write is not caught here and
     * reaches the dispatcher.
     */
    private static int audit(class_2168 source) {
        FoodAudit.write();
        source.method_9226(() -> class_2561.method_43470("Berry Compat: diagnostic audit regenerated."), false);
        return 1;
    }

}
