package dev.talladex.theme;

import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

/** Global theme state. Holds the active theme and tweens the palette toward it
 *  so palette switches fade smoothly instead of snapping. */
public final class ThemeManager {

    private static Theme current = Theme.ALL[0];

    // animated current palette (recomputed each frame via tick())
    private static int animPrimary = current.primary();
    private static int animSecondary = current.secondary();
    private static float blend = 1f;
    private static int fromPrimary = animPrimary, fromSecondary = animSecondary;

    private ThemeManager() {}

    public static Theme get() { return current; }

    public static void set(Theme theme) {
        if (theme == current) return;
        fromPrimary = primary(); fromSecondary = secondary();
        current = theme;
        blend = 0f;
    }

    /** Advances the palette blend. Call once per frame. */
    public static void tick() {
        blend = Anim.approach(blend, 1f, 6f);
        animPrimary = ColorUtil.lerp(fromPrimary, current.primary(), blend);
        animSecondary = ColorUtil.lerp(fromSecondary, current.secondary(), blend);
    }

    public static int primary() { return animPrimary; }
    public static int secondary() { return animSecondary; }

    /** The core signature gradient: interpolates primary -> secondary. */
    public static int gradient(float t) {
        return ColorUtil.lerp(animPrimary, animSecondary, t);
    }

    /** A slowly shifting gradient position — drives animated accent motion. */
    public static int flow(float offset) {
        double t = (System.currentTimeMillis() / 1000.0) * 0.35 + offset;
        float phase = (float) (0.5 + 0.5 * Math.sin(t * Math.PI));
        return gradient(phase);
    }

    public static int accentText() {
        return current.light() ? 0xFFF1F5F9 : ColorUtil.lerp(animPrimary, 0xFFFFFFFF, 0.3f);
    }

    /** High-contrast color for glyphs drawn on solid accent fills. Derived from
     *  the theme so Pure Slate gets dark text on a bright light fill. */
    public static int onAccent() {
        return current.onAccent();
    }

    // surfaces — near-black, designed to sit under gradients
    public static final int BG = 0xD90B0D14;          // panel background
    public static final int SURFACE = 0x14FFFFFF;     // raised surface
    public static final int SURFACE_HOVER = 0x1FFFFFFF;
    public static final int STROKE = 0x18FFFFFF;      // hairline borders
    public static final int TEXT = 0xFFF1F3F8;
    public static final int TEXT_DIM = 0xFF9AA3B5;
    public static final int TEXT_MUTED = 0xFF5D6577;
}
