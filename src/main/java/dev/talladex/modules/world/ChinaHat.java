/*
 * Draws a gradient cone (Hat) or a floating layered ring (Halo) above the local player, and above
 * other players when enabled. onWorld filters the world's players, and draw places the shape at
 * the top of each one's height. It uses a position interpolated by the frame's tickDelta. A colour
 * function shared by all segments blends Color to Color 2 and back around the circle, and the
 * blend rotates once every 4 seconds.
 */
package dev.talladex.modules.world;

import dev.talladex.module.Category;
import dev.talladex.render.Render3D;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.ColorUtil;

import java.util.function.IntUnaryOperator;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1657;
import net.minecraft.class_243;

// Градиентный конус / нимб над головой (3-е лицо), плавное вращение градиента.
public class ChinaHat extends dev.talladex.module.Module {

    private final ModeSetting style = mode("Style", "Hat", "Hat", "Halo");
    private final NumberSetting radius = num("Radius", 0.62, 0.3, 1.0, 0.01, "m");
    private final NumberSetting heightS = num("Height", 0.30, 0.1, 0.6, 0.01, "m").visibleWhen(() -> style.is("Hat"));
    private final NumberSetting opacity = num("Opacity", 55, 15, 100, 1, "%");
    /**
     * When off, only the local player is drawn.
     */
    private final BoolSetting others = bool("Other Players", false);
    private final ColorSetting color1 = color("Color", 0xFF7C3AED, true);
    private final ColorSetting color2 = color("Color 2", 0xFF38BDF8, true, true);

    public ChinaHat() { super("ChinaHat", "Полупрозрачный градиентный конус или нимб над головой (3-е лицо)", Category.VISUALS); }

    @Override
    public void onWorld(WorldRenderContext ctx) {
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        float tickDelta = ctx.tickDelta();
        for (class_1657 p : mc.field_1687.method_18456()) {
            boolean self = p == mc.field_1724;
            if (!self && !others.on()) continue;
            // The local player is skipped when the perspective's method_31034 returns true.
            if (self && mc.field_1690.method_31044().method_31034()) continue;
            if (p.method_5767()) continue;
            draw(p, tickDelta);
        }
    }

    private void draw(class_1657 p, float tickDelta) {
        class_243 e = p.method_30950(tickDelta);
        // The shape starts at the top of the player's height: 0.05 lower while method_18276 is
        // true, otherwise 0.02 higher.
        double y = e.field_1351 + p.method_17682() + (p.method_18276() ? -0.05 : 0.02);
        float r = radius.f();
        float op = opacity.f() / 100f;
        // A phase from 0 to 1 that repeats every 4000 ms and shifts the gradient around the
        // circle.
        float spin = (System.currentTimeMillis() % 4000) / 4000f;
        int seg = 64;
        IntUnaryOperator col = i -> {
            // Segment fraction plus phase, wrapped to 0 to 1. For example, i = 16 with spin 0
            // gives t = 0.25.
            float t = ((float) i / seg + spin) % 1f;
            // A triangle wave: t 0, 0.25, 0.5 and 0.75 give 0, 0.5, 1 and 0.5. The colour at
            // segment 64 therefore matches segment 0 and leaves no seam.
            float tri = t < 0.5f ? t * 2f : 2f - t * 2f;
            return ColorUtil.lerp(color1.color(), color2.color(), tri);
        };
        if (style.is("Hat")) {
            // The cone base is 0.08 below y, with opacities op × 0.9 and op × 0.45 passed for its
            // two ends.
            Render3D.cone(e.field_1352, y - 0.08, e.field_1350, r, heightS.f(), seg, col, op * 0.9f, op * 0.45f);
            Render3D.band(e.field_1352, y - 0.08, e.field_1350, r, 0.012f, seg, col, op, op, true); // яркий обод основания
        } else {
            // A sine bob of ±0.025 m with a period of about 3.77 s (2π × 600 ms).
            double wob = Math.sin(System.currentTimeMillis() / 600.0) * 0.025;
            y += 0.18 + wob;
            // The halo uses 55% of Radius. The default 0.62 gives 0.341 m.
            float hr = r * 0.55f;
            // A 0.07 m core band at full opacity. The bands on each side fade from op × 0.5 next
            // to the core to 0 at their far edge, with alphas given in the same order as the
            // radii.
            Render3D.ring(e.field_1352, y, e.field_1350, hr - 0.035f, hr + 0.035f, seg, col, op, op, true);
            Render3D.ring(e.field_1352, y, e.field_1350, hr + 0.035f, hr + 0.12f, seg, col, op * 0.5f, 0f, true);
            Render3D.ring(e.field_1352, y, e.field_1350, hr - 0.12f, hr - 0.035f, seg, col, 0f, op * 0.5f, true);
            // A soft glow sprite 2.4 times the halo radius, in Color at a quarter of the opacity.
            Render3D.sprites(Textures.GLOW, true).add(e.field_1352, y, e.field_1350, hr * 2.4f, 0, ColorUtil.mulAlpha(color1.color(), op * 0.25f)).draw();
        }
    }
}
