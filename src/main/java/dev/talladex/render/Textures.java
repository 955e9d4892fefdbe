/*
 * Builds seven 128-pixel alpha-mask textures from shape functions and registers each with the
 * game's texture manager under its public identifier. ensure() is the only entry point: a static
 * flag makes the generators run once, so callers must invoke it before drawing with any of these
 * identifiers. Each shape is a Field that maps coordinates normalized to [-1, 1] to a coverage
 * value. make() samples that function four times per pixel, averages and clamps the result, and
 * writes it as alpha. The shared helpers len, smooth, smoothEdge and the signed-distance functions
 * shape every falloff.
 */
package dev.talladex.render;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Procedurally generated, full-alpha shape textures (white RGB + coverage alpha) for
 * billboarded particles and sprite pops. Textures are built once, lazily, and named
 * under this mod's namespace — no external assets required.
 */
public final class Textures {
    private Textures() {}

    public static final class_2960 GLOW  = new class_2960("talladex", "fx/glow");
    public static final class_2960 RING  = new class_2960("talladex", "fx/ring");
    public static final class_2960 STAR  = new class_2960("talladex", "fx/star");
    public static final class_2960 HEART = new class_2960("talladex", "fx/heart");
    public static final class_2960 ORB   = new class_2960("talladex", "fx/orb");
    public static final class_2960 SPARK = new class_2960("talladex", "fx/spark");
    public static final class_2960 DIAMOND = new class_2960("talladex", "fx/diamond");

    private static boolean ready;
    /**
     * Side length in pixels of every generated texture.
     */
    private static final int S = 128;

    public static void ensure() {
        if (ready) return;
        ready = true;
        // Gaussian falloff: at r = 0.5 this gives exp(-1.375), about 0.25; smoothEdge reaches zero
        // by r = 1, so the square's corners stay fully transparent.
        make(GLOW,  (x, y) -> { float r = len(x, y); return (float) Math.exp(-r * r * 5.5) * smoothEdge(r); });
        make(ORB,   (x, y) -> {
            float r = len(x, y);
            float core = 1f - smooth(0.18f, 0.26f, r);
            float halo = (float) Math.exp(-r * r * 7.0) * 0.75f;
            return Math.min(1f, core + halo) * smoothEdge(r);
        });
        // A sharp band at radius 0.72 plus a wide halo at 0.25 strength, so the peak on the ring
        // sums to 1.25 before clamping.
        make(RING,  (x, y) -> { float r = len(x, y); float d = Math.abs(r - 0.72f);
            return (float) Math.exp(-d * d * 260f) * smoothEdge(r) + (float) Math.exp(-d * d * 40f) * 0.25f * smoothEdge(r); });
        make(STAR,  (x, y) -> { float d = sdStar(x, y, 0.55f, 0.24f);
            float fill = 1f - smooth(-0.015f, 0.015f, d);
            float glow = (float) Math.exp(-Math.max(0, d) * 14f) * 0.45f;
            return Math.min(1f, fill + glow) * smoothEdge(len(x, y)); });
        // Y is negated and offset so the heart stands upright in image rows, which grow downward;
        // dividing by 1.25 returns the distance to the unscaled units.
        make(HEART, (x, y) -> { float d = sdHeart(x * 1.25f, -y * 1.25f + 0.62f) / 1.25f;
            float fill = 1f - smooth(-0.015f, 0.015f, d);
            float glow = (float) Math.exp(-Math.max(0, d) * 14f) * 0.4f;
            return Math.min(1f, fill + glow) * smoothEdge(len(x, y)); });
        // Stretching y by 4 makes an ellipse four times wider than it is tall.
        make(SPARK, (x, y) -> { float yy = y * 4f; float r = (float) Math.sqrt(x * x + yy * yy);
            return (float) Math.exp(-r * r * 4.5) * smoothEdge(len(x, y)); });
        // Constant |x|+|y| traces a square rotated 45 degrees, so the line sits at L1 distance
        // 0.7.
        make(DIAMOND, (x, y) -> { float d = Math.abs(x) + Math.abs(y); float line = Math.abs(d - 0.7f);
            return ((float) Math.exp(-line * line * 600f) + (float) Math.exp(-line * line * 50f) * 0.3f) * smoothEdge(len(x, y)); });
    }

    private interface Field { float at(float nx, float ny); }

    private static void make(class_2960 id, Field fn) {
        class_1011 img = new class_1011(class_1011.class_1012.field_4997, S, S, false);
        for (int py = 0; py < S; py++) {
            for (int px = 0; px < S; px++) {
                float acc = 0f;
                // 2x2 supersampling for smooth edges
                for (int sy = 0; sy < 2; sy++) for (int sx = 0; sx < 2; sx++) {
                    // Sub-samples sit at 0.25 and 0.75 of a pixel; for example px = 0, sx = 0 maps
                    // to about -0.996 and px = 127, sx = 1 to about 0.996, symmetric about the
                    // centre.
                    float x = ((px + 0.25f + sx * 0.5f) / S) * 2f - 1f;
                    float y = ((py + 0.25f + sy * 0.5f) / S) * 2f - 1f;
                    acc += fn.at(x, y);
                }
                // Clamping is needed because shapes such as RING and ORB can sum above 1.
                int alpha = Math.round(Math.max(0f, Math.min(1f, acc / 4f)) * 255f);
                img.method_4305(px, py, (alpha << 24) | 0xFFFFFF);
            }
        }
        class_1043 tex = new class_1043(img);
        tex.method_4527(true, false);
        class_310.method_1551().method_1531().method_4616(id, tex);
    }

    private static float len(float x, float y) { return (float) Math.sqrt(x * x + y * y); }
    /**
     * Hermite smoothstep: t is clamped to [0, 1], so v halfway between the edges gives 0.5.
     */
    private static float smooth(float e0, float e1, float v) {
        float t = Math.max(0f, Math.min(1f, (v - e0) / (e1 - e0)));
        return t * t * (3f - 2f * t);
    }
    private static float smoothEdge(float r) { return 1f - smooth(0.85f, 1.0f, r); }

    /** Signed distance to a 5-point star. */
    private static float sdStar(float x, float y, float r, float rf) {
        final float k1x = 0.809016994f, k1y = -0.58778524f; // cos(36deg), -sin(36deg)
        final float k2x = -k1x, k2y = k1y;
        x = Math.abs(x); y = -y; // negate Y so the point faces up
        // The two reflections fold the point into a single wedge of the star, so only one edge
        // segment has to be measured.
        float d = 2f * Math.max(k1x * x + k1y * y, 0f);
        x -= d * k1x; y -= d * k1y;
        d = 2f * Math.max(k2x * x + k2y * y, 0f);
        x -= d * k2x; y -= d * k2y;
        x = Math.abs(x); y -= r;
        float bax = rf * -k1y, bay = rf * k1x - 1f;
        float h = Math.max(0f, Math.min(r, (x * bax + y * bay) / (bax * bax + bay * bay)));
        float qx = x - bax * h, qy = y - bay * h;
        return len(qx, qy) * Math.signum(y * bax - x * bay);
    }

    /** Signed distance to a heart. */
    private static float sdHeart(float x, float y) {
        // The heart is mirror-symmetric, so only the right half is evaluated.
        x = Math.abs(x);
        // Above the line x + y = 1, the nearest feature is the round lobe centred at (0.25, 0.75)
        // with radius sqrt(2)/4.
        if (y + x > 1.0f) {
            return (float) Math.sqrt((x - 0.25f) * (x - 0.25f) + (y - 0.75f) * (y - 0.75f)) - (float) Math.sqrt(2.0) / 4f;
        }
        float a = x * x + (y - 1f) * (y - 1f);
        float m = Math.max(x + y, 0f) * 0.5f;
        float b = (x - m) * (x - m) + (y - m) * (y - m);
        return (float) Math.sqrt(Math.min(a, b)) * Math.signum(x - y);
    }
}
