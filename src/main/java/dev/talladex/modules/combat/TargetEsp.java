/*
 * Draws an animated marker each world render frame around the entity returned by TargetTracker, in
 * one of four styles chosen by the Style setting. onWorld keeps the last seen target so the marker
 * can fade out through the appear animation after tracking stops. It also advances a time counter
 * scaled by Rotation Speed, then computes the centre, height and radius handed to the style
 * method. Each style colours its pieces by blending the two colour settings through col and scales
 * their alpha by the fade value a.
 */
package dev.talladex.modules.combat;

import dev.talladex.module.Category;
import dev.talladex.render.Render3D;
import dev.talladex.render.Textures;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;
import dev.talladex.util.TargetTracker;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1309;
import net.minecraft.class_243;

public class TargetEsp extends dev.talladex.module.Module {
    private final ModeSetting style = mode("Style", "Ghost Orbs", "Ghost Orbs", "Neon Rings", "Diamond", "Aura");
    private final NumberSetting speed = num("Rotation Speed", 1.0, 0.1, 3.0, 0.05, "x");
    private final NumberSetting radius = num("Radius", 0.75, 0.3, 1.6, 0.05, "m");
    private final NumberSetting amplitude = num("Y Amplitude", 0.6, 0.0, 1.0, 0.05);
    private final NumberSetting thickness = num("Thickness", 1.0, 0.3, 2.5, 0.05, "x");
    private final NumberSetting orbs = num("Orbs", 3, 1, 6, 1).visibleWhen(() -> style.is("Ghost Orbs"));
    private final ColorSetting color1 = color("Color", 0xFF7C3AED, true);
    private final ColorSetting color2 = color("Color 2", 0xFF38BDF8, true, true);

    /**
     * Last non-null target, kept while the fade runs out so the marker fades in place instead of
     * vanishing.
     */
    private class_1309 last;
    private final Anim.Smooth appear = new Anim.Smooth(8f, 0);
    /**
     * Animation clock shared by every style; it only advances while a marker is drawn, so the
     * motion pauses while hidden.
     */
    private double time;

    public TargetEsp() {
        super("TargetESP", "Неоновый маркер текущей цели: орбиты, кольца, ромб или аура", Category.COMBAT);
    }

    /**
     * Blends Color into Color 2 by t, where 0 gives the first colour and 1 the second.
     */
    private int col(float t) {
        return ColorUtil.lerp(color1.color(), color2.color(), t);
    }

    @Override
    public void onWorld(WorldRenderContext ctx) {
        class_1309 target = TargetTracker.get();
        if (target != null) last = target;
        // Eases toward 1 while a target exists and toward 0 otherwise; the result is the fade
        // factor a used for alpha and size.
        float a = appear.update(target != null ? 1 : 0);
        if (last == null || a < 0.01f) {
            // Clearing last only once the fade is nearly finished lets a lost target keep drawing
            // while a is between 0.01 and 1.
            if (a < 0.01f) last = null;
            return;
        }
        // Skip drawing on ourselves in first person
        if (last == mc.field_1724 && mc.field_1690.method_31044().method_31034()) return;
        time += Anim.dt() * speed.f();
        class_243 c = last.method_30950(ctx.tickDelta());
        float h = last.method_17682();
        // Radius grows with entity width relative to 0.6, is never below 0.6 times the setting,
        // and starts at 70 percent while fading in: radius 0.75, width 1.2 and a = 1 give 0.75 * 2
        // * 1 = 1.5.
        float r = radius.f() * Math.max(0.6f, last.method_17681() / 0.6f) * (0.7f + 0.3f * Anim.easeOutCubic(a));
        float th = thickness.f();
        switch (style.get()) {
            case "Neon Rings" -> rings(c, h, r, th, a);
            case "Diamond" -> diamond(c, h, r, th, a);
            case "Aura" -> aura(c, h, r, th, a);
            // Any unmatched style string falls back to orbs, which also covers Ghost Orbs.
            default -> orbs(c, h, r, th, a);
        }
    }

    /**
     * Places n orbs evenly by phase and draws each as a 15-step trail, where step 0 is the current
     * position and higher steps sample earlier times 0.045 apart, shrinking and fading through f.
     * Halo sprites are added for every step and core sprites only for the head, and both batches
     * are drawn after the loop with halos submitted first.
     */
    private void orbs(class_243 c, float h, float r, float th, float a) {
        int n = orbs.i();
        Render3D.Sprites halo = Render3D.sprites(Textures.GLOW, true);
        Render3D.Sprites core = Render3D.sprites(Textures.ORB, true);
        for (int k = 0; k < n; k++) {
            float phase = k / (float) n;
            // Counting down from the oldest step adds the head sprites last.
            for (int trail = 14; trail >= 0; trail--) {
                double ph = time * 2.4 - trail * 0.045;
                double ang = ph + phase * Math.PI * 2;
                double y = c.field_1351 + h * 0.5 + Math.sin(ph * 1.3 + phase * 6.28) * amplitude.f() * h * 0.45;
                double x = c.field_1352 + Math.cos(ang) * r;
                double z = c.field_1350 + Math.sin(ang) * r;
                // f runs from 1 at the head down to 1/15 at the oldest step, so trail 14 gives
                // about 0.067.
                float f = 1f - trail / 15f;
                // Colour shifts by trail/30 along the tail and wraps with % 1 to keep the blend
                // factor inside 0..1.
                int col = col((phase + trail / 30f) % 1f);
                float size = 0.12f * th * (0.35f + 0.65f * f);
                halo.add(x, y, z, size * 3.2f, 0, ColorUtil.mulAlpha(col, 0.55f * f * a));
                if (trail == 0) core.add(x, y, z, size * 1.6f, 0, ColorUtil.mulAlpha(ColorUtil.lerp(col, 0xFFFFFFFF, 0.5f), a));
            }
        }
        halo.draw();
        core.draw();
    }

    /**
     * Two rings, the lower one 0.92 times as wide, oscillate in opposite directions around
     * mid-height. Each has a fading band plus a thin solid line, and because rise is the sign of
     * phase's rate of change, frontDir puts the band on the side trailing the ring's motion.
     */
    private void rings(class_243 c, float h, float r, float th, float a) {
        double phase = Math.sin(time * 2.2);
        double rise = Math.cos(time * 2.2);
        // Maps Y Amplitude from 0.1 at 0 to 0.5 at 1; for example 0.6 gives 0.3 + 0.04 = 0.34 of
        // the entity height.
        float amp = 0.5f * amplitude.f() + 0.5f * (1 - amplitude.f()) * 0.2f;
        double upH = c.field_1351 + h * (0.5 + phase * amp);
        double downH = c.field_1351 + h * (0.5 - phase * amp);
        int seg = 72;
        float thick = 0.025f * th;
        float band = 0.32f * th;
        float frontDir = rise >= 0 ? -1f : 1f;
        Render3D.band(c.field_1352, upH, c.field_1350, r, frontDir * band, seg, i -> col(i / (float) seg), 0.55f * a, 0f, true);
        // The solid line is shifted down by half its thickness so it centres on the ring height.
        Render3D.band(c.field_1352, upH - thick / 2f, c.field_1350, r, thick, seg, i -> col(i / (float) seg), a, a, true);
        // The lower ring reverses the colour gradient with 1 - i/seg.
        Render3D.band(c.field_1352, downH, c.field_1350, r * 0.92f, -frontDir * band, seg, i -> col(1 - i / (float) seg), 0.55f * a, 0f, true);
        Render3D.band(c.field_1352, downH - thick / 2f, c.field_1350, r * 0.92f, thick, seg, i -> col(1 - i / (float) seg), a, a, true);
    }

    /**
     * Two counter-rotating diamond sprites sit at mid-height, the inner one 82 percent as large
     * and spinning 1.3 times faster the opposite way, with a small glowing diamond bobbing 0.45
     * above the head.
     */
    private void diamond(class_243 c, float h, float r, float th, float a) {
        double bob = Math.sin(time * 2.0) * 0.06 * amplitude.f();
        double y = c.field_1351 + h * 0.5 + bob;
        float rot = (float) (time * 1.4);
        float sz = r * 2.6f;
        Render3D.sprites(Textures.DIAMOND, true).add(c.field_1352, y, c.field_1350, sz, rot, ColorUtil.mulAlpha(col(0f), a)).draw();
        Render3D.sprites(Textures.DIAMOND, true).add(c.field_1352, y, c.field_1350, sz * 0.82f, -rot * 1.3f, ColorUtil.mulAlpha(col(1f), 0.75f * a)).draw();
        double ty = c.field_1351 + h + 0.45 + Math.sin(time * 3.0) * 0.08;
        Render3D.sprites(Textures.GLOW, true).add(c.field_1352, ty, c.field_1350, 0.5f * th, 0, ColorUtil.mulAlpha(col(0.5f), 0.6f * a)).draw();
        Render3D.sprites(Textures.DIAMOND, true).add(c.field_1352, ty, c.field_1350, 0.32f * th, rot * 2f, ColorUtil.mulAlpha(0xFFFFFFFF, a)).draw();
    }

    /**
     * A breathing glow at mid-height, ten sprites spiralling up the body on a circle of radius r,
     * and two expanding ground rings half a cycle apart.
     */
    private void aura(class_243 c, float h, float r, float th, float a) {
        float breathe = (float) (0.5 + 0.5 * Math.sin(time * 3.0));
        Render3D.Sprites halo = Render3D.sprites(Textures.GLOW, true);
        halo.add(c.field_1352, c.field_1351 + h * 0.5, c.field_1350, (r * 2.6f + breathe * 0.4f) * th, 0, ColorUtil.mulAlpha(col(breathe), 0.32f * a));
        int n = 10;
        for (int k = 0; k < n; k++) {
            double ang = time * 0.9 + k * Math.PI * 2 / n;
            // Each sprite climbs from the feet to full height once every 1/0.35 time units,
            // staggered by k/10; f = sin(pi * progress) fades it in at the bottom and out at the
            // top, with full alpha at progress 0.5.
            double y = c.field_1351 + (time * 0.35 + k / (double) n) % 1.0 * h;
            float f = (float) Math.sin((float) ((time * 0.35 + k / (double) n) % 1.0) * Math.PI);
            halo.add(c.field_1352 + Math.cos(ang) * r, y, c.field_1350 + Math.sin(ang) * r, 0.18f * th, 0,
                    ColorUtil.mulAlpha(col(k / (float) n), 0.8f * f * a));
        }
        halo.draw();
        for (int w = 0; w < 2; w++) {
            // Offsetting the waves by 0.5 keeps one ring expanding while the other restarts; p
            // takes the diameter from 0.8r to 3.6r and the alpha from full to 0.
            float p = (float) ((time * 0.6 + w * 0.5) % 1.0);
            float diam = r * 2f * (0.4f + 1.4f * Anim.easeOutCubic(p));
            Render3D.groundQuad(Textures.RING, c.field_1352, c.field_1351 + 0.02, c.field_1350, diam, 0f,
                    ColorUtil.mulAlpha(col(p), (1f - p) * a), true);
        }
    }
}
