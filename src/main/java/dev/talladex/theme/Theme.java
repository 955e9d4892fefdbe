package dev.talladex.theme;

import dev.talladex.util.ColorUtil;

/** A named two-color theme. */
public record Theme(String name, int primary, int secondary, boolean light) {

    public static final Theme[] ALL = {
            new Theme("Obsidian Violet", 0xFF7C3AED, 0xFF38BDF8, false),
            new Theme("Midnight Sakura", 0xFFF43F5E, 0xFFFB7185, false),
            new Theme("Nordic Frost",    0xFF0EA5E9, 0xFFA5F3FC, false),
            new Theme("Amber Ember",     0xFFF59E0B, 0xFFEA580C, false),
            new Theme("Emerald Abyss",   0xFF10B981, 0xFF059669, false),
            new Theme("Pure Slate",      0xFFE2E8F0, 0xFF94A3B8, true),
    };

    /** Interpolate between the stops. */
    public int gradient(float t) {
        return ColorUtil.lerp(primary, secondary, t);
    }

    /** A gradient position oscillating over time at the given speed. */
    public int flow(float offset, float speed) {
        double t = (System.currentTimeMillis() / 1000.0) * speed + offset;
        float phase = (float) (0.5 + 0.5 * Math.sin(t * Math.PI));
        return gradient(phase);
    }

    public int accentText() {
        // Stronger tint for text and accents so they read clearly over surfaces.
        return light ? 0xFFF1F5F9 : ColorUtil.lerp(primary, 0xFFFFFFFF, 0.25f);
    }

    /** Text color used ON solid accent fills (buttons, knobs, selected tabs). */
    public int onAccent() {
        return light ? 0xFF0F172A : 0xFFFFFFFF;
    }

    public static Theme byName(String name) {
        for (Theme t : ALL) if (t.name.equalsIgnoreCase(name)) return t;
        return ALL[0];
    }
}
