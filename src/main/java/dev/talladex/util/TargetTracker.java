package dev.talladex.util;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3966;

/** Tracks the player's current combat target. A target is latched via
 *  {@link #onAttack} or by looking at it, and dropped when it dies, despawns,
 *  is more than 12 blocks away, or after a few seconds without combat. */
public final class TargetTracker {

    private static class_1309 target;
    private static long lastHit;
    private static final long KEEP_MS = 6_000;

    private TargetTracker() {}

    /** Latches the given entity as the target if it is a living entity. */
    public static void onAttack(class_1297 entity) {
        if (entity instanceof class_1309 living) {
            target = living;
            lastHit = System.currentTimeMillis();
        }
    }

    /** Validates the existing target and latches a new one from the crosshair. */
    public static void tick() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) { target = null; return; }

        if (target != null) {
            boolean expired = System.currentTimeMillis() - lastHit > KEEP_MS;
            if (target.method_31481() || !target.method_5805()
                    || target.method_5739(client.field_1724) > 12f || expired) {
                target = null;
            }
        }

        if (target == null && client.field_1765 instanceof class_3966 hit
                && hit.method_17782() instanceof class_1309 living
                && living.method_5805() && !living.method_5767()) {
            // Looking directly at something counts as a target, kept only briefly.
            target = living;
            lastHit = System.currentTimeMillis() - KEEP_MS + 1200;
        }
    }

    public static class_1309 get() { return target; }
}
