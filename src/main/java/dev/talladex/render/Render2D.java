package dev.talladex.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.config.Settings;
import dev.talladex.util.ColorUtil;

import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * All rounded / outlined / glowing / glassy 2D drawing runs through the `shape` shader —
 * an SDF rounded-box evaluated per fragment from UVs, so every shape is generated math over
 * one quad (sharp anti-aliasing, true gradients, no font/image tricks).
 *
 * uMode: 0 fill (or soft falloff when uSoft > 0), 1 arc (ring / progress sweep),
 * 2 inverted soft edge (vignette), 3 blurred-glass.
 * uRadius = per-corner radius (tl, tr, br, bl).
 */
public final class Render2D {
    private Render2D() {}

    private static GlProgram shape;
    public static final Blur UI_BLUR = new Blur();

    private static GlProgram program() {
        if (shape == null) {
            shape = new GlProgram("shape",
                    """
                    #version 150
                    in vec3 Position;
                    in vec2 UV0;
                    in vec4 Color;
                    uniform mat4 uMVP;
                    out vec2 vUV;
                    out vec4 vColor;
                    void main() {
                        gl_Position = uMVP * vec4(Position, 1.0);
                        vUV = UV0;
                        vColor = Color;
                    }
                    """,
                    """
                    #version 150
                    uniform vec2 uSize;
                    uniform vec4 uRadius;   // tl, tr, br, bl
                    uniform float uSoft;
                    uniform float uStroke;
                    uniform int uMode;
                    uniform vec2 uArc;      // x = ring radius, y = sweep (radians, from 12 o'clock, clockwise)
                    uniform sampler2D uTex;
                    uniform vec2 uScreen;
                    uniform float uNoise;
                    in vec2 vUV;
                    in vec4 vColor;
                    out vec4 fragColor;

                    float sdRoundBox(vec2 p, vec2 b, vec4 r) {
                        float rad = p.x > 0.0 ? (p.y > 0.0 ? r.z : r.y) : (p.y > 0.0 ? r.w : r.x);
                        vec2 q = abs(p) - b + rad;
                        return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - rad;
                    }

                    float hash(vec2 p) {
                        p = fract(p * vec2(123.34, 456.21));
                        p += dot(p, p + 45.32);
                        return fract(p.x * p.y);
                    }

                    float coverage(float d) {
                        float aa = max(fwidth(d), 0.0001) * 0.85;
                        return 1.0 - smoothstep(-aa, aa, d);
                    }

                    void main() {
                        vec2 half_ = uSize * 0.5;
                        vec2 p = vUV - half_;
                        float a;
                        vec4 col = vColor;

                        if (uMode == 1) {
                            float R = uArc.x;
                            float hw = uStroke * 0.5;
                            float ang = atan(p.x, -p.y);
                            if (ang < 0.0) ang += 6.2831853;
                            float d;
                            if (uArc.y >= 6.2831) {
                                d = abs(length(p) - R) - hw;
                            } else if (ang <= uArc.y) {
                                d = abs(length(p) - R) - hw;
                            } else {
                                vec2 e0 = vec2(0.0, -R);
                                vec2 e1 = vec2(sin(uArc.y), -cos(uArc.y)) * R;
                                d = min(length(p - e0), length(p - e1)) - hw;
                            }
                            a = coverage(d);
                        } else if (uMode == 2) {
                            float d = sdRoundBox(p, half_, uRadius);
                            a = smoothstep(-uSoft * 0.15, uSoft, d);
                        } else {
                            float d = sdRoundBox(p, half_, uRadius);
                            if (uSoft > 0.0) {
                                a = 1.0 - smoothstep(-uSoft * 0.35, uSoft, d);
                                a *= a;
                            } else if (uStroke > 0.0) {
                                a = coverage(d) * (1.0 - coverage(d + uStroke));
                            } else {
                                a = coverage(d);
                            }
                            if (uMode == 3) {
                                vec3 bg = texture(uTex, gl_FragCoord.xy / uScreen).rgb;
                                vec3 tinted = mix(bg, col.rgb, col.a);
                                float n = (hash(gl_FragCoord.xy) - 0.5) * uNoise;
                                col = vec4(tinted + n, 1.0);
                            }
                        }
                        fragColor = vec4(col.rgb, col.a * a);
                        if (fragColor.a <= 0.001) discard;
                    }
                    """);
        }
        return shape;
    }

    /** Core draw: one quad with per-corner colors, SDF parameters, and quad-expansion for aura/shadow. */
    private static void draw(class_4587 ms, float x, float y, float w, float h,
                             float pad, int mode,
                             float rtl, float rtr, float rbr, float rbl,
                             float soft, float stroke, float arcR, float arcSweep,
                             int ctl, int ctr, int cbr, int cbl) {
        if (w <= 0 || h <= 0) return;
        var p = program();

        // The blur pass runs before our program is bound.
        int blurTex = 0;
        if (mode == 3) blurTex = UI_BLUR.blurMain(Settings.blurPasses(), Settings.blurOffset());

        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        p.bind();
        p.setScreenMvp();

        p.set2f("uSize", w, h);
        p.set4f("uRadius", rtl, rtr, rbr, rbl);
        p.set1f("uSoft", soft);
        p.set1f("uStroke", stroke);
        p.set1i("uMode", mode);
        p.set2f("uArc", arcR, arcSweep);

        if (mode == 3) { //blur flag
            class_276 fb = class_310.method_1551().method_1522();
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            GlStateManager._bindTexture(blurTex);
            p.set1i("uTex", 0);
            p.set2f("uScreen", fb.field_1482, fb.field_1481);
            p.set1f("uNoise", Settings.grain());
        }

        Matrix4f m = ms.method_23760().method_23761();
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        // UVs carry the ORIGINAL size; pad quad-expansion lets shadow/glow fall off outside w×h.
        float x0 = x - pad, y0 = y - pad, x1 = x + w + pad, y1 = y + h + pad;
        bb.method_22918(m, x0, y0, 0).method_22913(-pad,     -pad).method_39415(ctl).method_1344();
        bb.method_22918(m, x0, y1, 0).method_22913(-pad,     h + pad).method_39415(cbl).method_1344();
        bb.method_22918(m, x1, y1, 0).method_22913(w + pad,  h + pad).method_39415(cbr).method_1344();
        bb.method_22918(m, x1, y0, 0).method_22913(w + pad,  -pad).method_39415(ctr).method_1344();
        class_286.method_43437(bb.method_1326());

        p.unbind();
        RenderSystem.enableCull();
        if (depth) RenderSystem.enableDepthTest();
    }

    // ---- Public primitives ----

    public static void rect(class_4587 ms, float x, float y, float w, float h, float r, int color) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 0, r, r, r, r, 0, 0, 0, 0, color, color, color, color);
    }

    public static void rect(class_4587 ms, float x, float y, float w, float h,
                            float rtl, float rtr, float rbr, float rbl, int color) {
        draw(ms, x, y, w, h, 1, 0, rtl, rtr, rbr, rbl, 0, 0, 0, 0, color, color, color, color);
    }

    public static void gradientH(class_4587 ms, float x, float y, float w, float h, float r, int left, int right) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 0, r, r, r, r, 0, 0, 0, 0, left, right, right, left);
    }

    public static void gradientV(class_4587 ms, float x, float y, float w, float h, float r, int top, int bottom) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 0, r, r, r, r, 0, 0, 0, 0, top, top, bottom, bottom);
    }

    public static void gradient4(class_4587 ms, float x, float y, float w, float h, float r,
                                 int tl, int tr, int br, int bl) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 0, r, r, r, r, 0, 0, 0, 0, tl, tr, br, bl);
    }

    /** Crisp anti-aliased ring around a rounded rect. */
    public static void outline(class_4587 ms, float x, float y, float w, float h, float r,
                               float stroke, int color) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 0, r, r, r, r, 0, stroke, 0, 0, color, color, color, color);
    }

    public static void outlineGradient(class_4587 ms, float x, float y, float w, float h, float r,
                                       float stroke, int top, int bottom) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 0, r, r, r, r, 0, stroke, 0, 0, top, top, bottom, bottom);
    }

    /** Smooth drop shadow / ambient glow: quad grows by `soft`, alpha falls off with SDF distance. */
    public static void shadow(class_4587 ms, float x, float y, float w, float h, float r,
                              float soft, int color) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, soft + 2, 0, r, r, r, r, soft, 0, 0, 0, color, color, color, color);
    }

    /** Colorful aura: horizontal blend from c1 (left) to c2 (right). */
    public static void glow(class_4587 ms, float x, float y, float w, float h, float r, float soft,
                            int c1, int c2) {
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, soft + 2, 0, r, r, r, r, soft, 0, 0, 0, c1, c2, c2, c1);
    }

    /** Filled circle. */
    public static void circle(class_4587 ms, float cx, float cy, float radius, int color) {
        draw(ms, cx - radius, cy - radius, radius * 2, radius * 2, 1, 0,
                radius, radius, radius, radius, 0, 0, 0, 0, color, color, color, color);
    }

    /** Circle outline (ring). {@code stroke} is line thickness. */
    public static void circleOutline(class_4587 ms, float cx, float cy, float radius,
                                     float stroke, int color) {
        arc(ms, cx, cy, radius, stroke, 1f, color);
    }

    /** Stroke arc / progress ring. progress 0..1 sweeps from 12 o'clock clockwise. round caps. */
    public static void arc(class_4587 ms, float cx, float cy, float radius, float thickness,
                           float progress, int color) {
        arc(ms, cx, cy, radius, thickness, progress, color, color);
    }

    /** Arc with a horizontal gradient from c1 (left) to c2 (right). */
    public static void arc(class_4587 ms, float cx, float cy, float radius, float thickness,
                           float progress, int c1, int c2) {
        if (progress <= 0.001f) return;
        float ext = radius + thickness;
        float sweep = progress >= 0.999f ? 6.2832f : progress * (float) (Math.PI * 2);
        draw(ms, cx - ext, cy - ext, ext * 2, ext * 2, 1, 1,
                0, 0, 0, 0, 0, thickness, radius, sweep, c1, c2, c2, c1);
    }

    /**
     * Glass panel: backdrop blur + tint + grain noise.
     * The blurred backdrop comes from {@link Blur}.
     */
    public static void glass(class_4587 ms, float x, float y, float w, float h, float r, int tint) {
        // When blur is off, still draw a flat tinted panel (same footprint) so the UI isn't invisible.
        if (!Settings.blurEnabled()) {
            rect(ms, x, y, w, h, r, ColorUtil.withAlpha(tint, Math.min(255, ColorUtil.alpha(tint) + 40)));
            return;
        }
        r = Math.min(r, Math.min(w, h) / 2f);
        draw(ms, x, y, w, h, 1, 3, r, r, r, r, 0, 0, 0, 0, tint, tint, tint, tint);
    }

    /** Panel composite: drop shadow + glass body + subtle border. {@code alpha} fades shadow and border (0..1). */
    public static void panel(class_4587 ms, float x, float y, float w, float h, float r, int tint, float alpha) {
        shadow(ms, x, y + 2, w, h, r, 14, ColorUtil.withAlpha(0x000000, (int) (110 * alpha)));
        glass(ms, x, y, w, h, r, ColorUtil.mulAlpha(tint, 1f));
        // hairline border, brighter at top
        outlineGradient(ms, x, y, w, h, r, 1f,
                ColorUtil.withAlpha(0xFFFFFF, (int) (34 * alpha)), ColorUtil.withAlpha(0xFFFFFF, (int) (10 * alpha)));
    }

    /**
     * Soft edge fade across the whole screen. Draws a full-screen rect that is transparent inside the
     * box inset by {@code inset} px from each edge and eases to {@code color} outside it over a
     * {@code soft}-px band. {@code radius} softens the corners.
     */
    public static void vignette(class_4587 ms, float sw, float sh, float inset, float soft,
                                float radius, int color) {
        float x = inset, y = inset;
        float w = sw - inset * 2, h = sh - inset * 2;
        draw(ms, x, y, Math.max(1, w), Math.max(1, h), inset + 2, 2,
                radius, radius, radius, radius, soft, 0, 0, 0, color, color, color, color);
    }

    /** Rotated line segment (rounded ends). */
    public static void line(class_4587 ms, float x1, float y1, float x2, float y2, float width, int color) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.01f) return;
        ms.method_22903();
        ms.method_46416(x1, y1, 0);
        ms.method_22907(class_7833.field_40718.rotation((float) Math.atan2(dy, dx)));
        rect(ms, -width / 2f, -width / 2f, len + width, width, width / 2f, color);
        ms.method_22909();
    }

    /** Cog gear icon, drawn analytically: 8 rounded teeth + a ring band around an open center hole. */
    public static void gear(class_4587 ms, float cx, float cy, float size, float rotation, int color) {
        float outer = size / 2f;             // tip radius
        float body = outer * 0.70f;          // body disc radius
        float hole = outer * 0.30f;          // center hole radius
        float toothW = outer * 0.42f;        // tangential tooth width
        float toothLen = outer - body * 0.85f; // radial overlap into the body so there is NO gap (solid joint)

        ms.method_22903();
        ms.method_46416(cx, cy, 0);
        ms.method_22907(class_7833.field_40718.rotationDegrees(rotation));
        for (int i = 0; i < 8; i++) {
            ms.method_22903();
            ms.method_22907(class_7833.field_40718.rotationDegrees(i * 45f));
            // tooth: from the tip inward, reaching into the ring
            rect(ms, -toothW / 2f, -outer, toothW, toothLen + 0.8f, toothW * 0.28f, color);
            ms.method_22909();
        }
        ms.method_22909();
        // ring band (stroke arc) spanning body minus hole; the center stays open
        float ringR = (body + hole) / 2f;
        float ringW = body - hole;
        arc(ms, cx, cy, ringR, ringW, 1f, color);
    }

    /**
     * Two‑tone checkerboard filling the rect (transparency indicator); each square is drawn as a
     * dispatched rounded‑rect so the pattern stays on the resolution‑independent SDF path.
     */
    public static void checker(class_4587 ms, float x, float y, float w, float h, float cell) {
        final int dark = 0xFF2A2F3A;
        final int light = 0xFF3A4150;
        rect(ms, x, y, w, h, 0, dark);
        for (float yy = 0; yy < h; yy += cell) {
            for (float xx = ((int) (yy / cell) % 2) * cell; xx < w; xx += cell * 2) {
                rect(ms, x + xx, y + yy, Math.min(cell, w - xx), Math.min(cell, h - yy), 0, light);
            }
        }
    }
}
