package dev.talladex.util;

import java.awt.Color;
import java.util.Locale;

/** Helpers for colors packed as ARGB ints (0xAARRGGBB). */
public final class ColorUtil {

    private ColorUtil() {}

    public static int alpha(int color) { return color >>> 24; }
    public static int red(int color) { return (color >> 16) & 0xFF; }
    public static int green(int color) { return (color >> 8) & 0xFF; }
    public static int blue(int color) { return color & 0xFF; }

    /** Packs the channels, each clamped to 0..255. */
    public static int argb(int a, int r, int g, int b) {
        return clamp(a) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    /** Replaces the alpha and keeps the rgb, so 0xRRGGBB works as well as full ARGB. */
    public static int withAlpha(int color, int alpha) {
        return clamp(alpha) << 24 | (color & 0xFFFFFF);
    }

    /** Scales the alpha by {@code f}. */
    public static int mulAlpha(int color, float f) {
        return withAlpha(color, Math.round(alpha(color) * f));
    }

    /** Interpolates every channel, alpha included; {@code t} is clamped to 0..1. */
    public static int lerp(int a, int b, float t) {
        t = Anim.clamp(t, 0f, 1f);
        return argb(mix(alpha(a), alpha(b), t), mix(red(a), red(b), t),
                mix(green(a), green(b), t), mix(blue(a), blue(b), t));
    }

    /** "#RRGGBB", or "#AARRGGBB" with {@code withAlpha}; upper-case. */
    public static String toHex(int color, boolean withAlpha) {
        return withAlpha ? String.format(Locale.ROOT, "#%08X", color)
                : String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
    }

    /** Reads "#RRGGBB" (opaque) or "#AARRGGBB", the '#' optional. Throws on anything else. */
    public static int fromHex(String hex) {
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        if (h.length() == 6) return 0xFF000000 | Integer.parseInt(h, 16);
        if (h.length() == 8) return Integer.parseUnsignedInt(h, 16);
        throw new NumberFormatException("not a hex color: " + hex);
    }

    /** {hue, saturation, brightness}, each 0..1. */
    public static float[] toHsb(int color) {
        return Color.RGBtoHSB(red(color), green(color), blue(color), null);
    }

    public static int fromHsb(float h, float s, float b, int alpha) {
        return withAlpha(Color.HSBtoRGB(h, s, b), alpha);
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
