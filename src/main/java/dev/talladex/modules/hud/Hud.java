package dev.talladex.modules.hud;

import dev.talladex.config.Settings;
import dev.talladex.render.Render2D;
import dev.talladex.util.ColorUtil;

import net.minecraft.class_4587;

/**
 * Design tokens shared by all HUD modules so they read as one family.
 */
public final class Hud {
    /** Card corner radius. */
    public static final float R = 8f;
    /** Inner card padding. */
    public static final float PAD = 8f;

    /**
     * Holds constants and helpers only; it is never instantiated.
     */
    private Hud() {}

    /** Frosted widget fill — neutral charcoal, user-tunable alpha. */
    public static int tint() { return ColorUtil.withAlpha(0x0B0D14, Settings.glassAlpha()); }

    /** Standard frosted card. */
    public static void panel(class_4587 ms, float x, float y, float w, float h, float r) {
        Render2D.panel(ms, x, y, w, h, r, tint(), 1f);
    }

    /** Frosted card at a fade. */
    public static void panel(class_4587 ms, float x, float y, float w, float h, float r, float alpha) {
        // The fade scales both the fill alpha and Render2D.panel's last argument; alpha 1 matches
        // the other overload.
        Render2D.panel(ms, x, y, w, h, r, ColorUtil.mulAlpha(tint(), alpha), alpha);
    }
}
