/*
 * Keeps a per-player tick count under a fixed key in the compound from PlayerCravings.root; ticks
 * reads it and tick adds one.
 */
package fyi.fairehaven.originsberry.food;

import com.mistrberry.spiceoflifeberry.PlayerCravings;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

public final class OnlineTimeClock {
    private static final String KEY = "OriginsBerryOnlineTicks";
    private OnlineTimeClock() {}
    public static long ticks(class_3222 p) {
        return PlayerCravings.root(p).method_10537(KEY);
    }
    public static void tick(class_3222 p) {
        class_2487 root = PlayerCravings.root(p);
        // A stored negative value is raised to zero first, so the count then restarts at one.
        root.method_10544(KEY, Math.max(0L, root.method_10537(KEY)) + 1L);
    }
}
