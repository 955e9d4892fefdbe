/*
 * Draws a vector crosshair at the screen center each HUD frame in one of four styles. Its gap
 * widens while the attack cooldown recharges, and its color blends toward the enemy color while
 * the crosshair target is a living entity. Three smoothed values keep state across frames, for
 * spread, enemy blend and arc opacity, each stepped once per drawn frame by update. A two-layer
 * cooldown arc outside the arms fades in while recharging and fades out once charged.
 */
package dev.talladex.modules.hud;

import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.render.Render2D;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_4587;

/**
 * Vector crosshair that reacts to attack cooldown (expands + arc fills) and turns
 * enemy-colored when looking at a living entity.
 */
public class CrosshairPlus extends Module {
    private final ModeSetting style = mode("Style", "Cross", "Cross", "Dot", "Circle", "Cross + Dot");
    private final NumberSetting size = num("Length", 4, 1, 10, 0.5, "px");
    private final NumberSetting gap = num("Gap", 2.5, 0, 8, 0.5, "px");
    private final NumberSetting thickness = num("Thickness", 1.5, 0.5, 4, 0.25, "px");
    private final BoolSetting dynamic = bool("Cooldown Expand", true);
    private final BoolSetting cooldownArc = bool("Cooldown Arc", true);
    private final BoolSetting outline = bool("Outline", true);
    private final ColorSetting color = color("Color", 0xFFFFFFFF, false);
    private final ColorSetting enemy = color("Enemy Color", 0xFFF43F5E, true);

    private final Anim.Smooth spread = new Anim.Smooth(14f, 0f);
    private final Anim.Smooth onEnemy = new Anim.Smooth(14f, 0f);
    private final Anim.Smooth arcAlpha = new Anim.Smooth(10f, 0f);

    public CrosshairPlus() { super("Crosshair+", "Векторный динамический прицел с реакцией на врага и кулдаун", Category.HUD); }

    @Override
    public void onHud(class_332 ctx, float tickDelta) {
        // The early return also skips the animator updates, so smoothing resumes from the old
        // values when drawing starts again.
        if (mc.field_1724 == null || mc.field_1690.field_1842 || !mc.field_1690.method_31044().method_31034()) return;
        class_4587 ms = ctx.method_51448();
        float cx = ctx.method_51421() / 2f, cy = ctx.method_51443() / 2f;
        float cooldown = mc.field_1724.method_7261(tickDelta);
        boolean enemyHit = mc.field_1765 instanceof class_3966 e && e.method_17782() instanceof class_1309;
        float en = onEnemy.update(enemyHit ? 1f : 0f);
        // Target extra gap is (1 - cooldown) * 4. Example: cooldown 0.5 gives 2 px, and a full
        // charge gives 0.
        float sp = spread.update(dynamic.on() ? (1f - cooldown) * 4f : 0f);

        int col = ColorUtil.lerp(color.color(), enemy.color(), en);
        // The outline is black at 45% of the current color's alpha.
        int out = ColorUtil.withAlpha(0, (int) (ColorUtil.alpha(col) * 0.45f));
        float th = thickness.f(), len = size.f(), g = gap.f() + sp;
        String s = style.get();

        // startsWith matches both "Cross" and "Cross + Dot".
        if (s.startsWith("Cross")) {
            float[][] arms = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
            for (float[] a : arms) {
                // Each arm runs from the gap out to gap + length along its direction. With the
                // defaults at full charge, an arm spans 2.5 to 6.5 px from the center.
                float x1 = cx + a[0] * g, y1 = cy + a[1] * g, x2 = cx + a[0] * (g + len), y2 = cy + a[1] * (g + len);
                // The outline is drawn first and 1.2 px thicker, so only a border of it shows
                // around the colored line.
                if (outline.on()) Render2D.line(ms, x1, y1, x2, y2, th + 1.2f, out);
                Render2D.line(ms, x1, y1, x2, y2, th, col);
            }
        }
        if (s.equals("Dot") || s.equals("Cross + Dot")) {
            if (outline.on()) Render2D.circle(ms, cx, cy, th + 0.6f, out);
            Render2D.circle(ms, cx, cy, th * 0.9f, col);
        }
        if (s.equals("Circle")) {
            // The ring radius grows with the gap, so cooldown spread also widens the circle.
            float r = 3f + g;
            if (outline.on()) Render2D.arc(ms, cx, cy, r, th + 1.2f, 1f, out);
            Render2D.arc(ms, cx, cy, r, th, 1f, col);
            Render2D.circle(ms, cx, cy, 0.9f, col);
        }
        // cooldown arc, fades in only while recharging
        float aa = arcAlpha.update(cooldownArc.on() && cooldown < 0.99f ? 1f : 0f);
        if (aa > 0.02f) {
            // The radius sits 4 px outside the arm tips: 2.5 + 4 + 4 = 10.5 with the defaults at
            // full charge.
            float r = g + len + 4f;
            // A faint white track of alpha at most 30 is drawn first, then the filled part in the
            // crosshair color, with both scaled by the fade.
            Render2D.arc(ms, cx, cy, r, 1.5f, 1f, ColorUtil.withAlpha(0xFFFFFF, (int) (30 * aa)));
            Render2D.arc(ms, cx, cy, r, 1.5f, cooldown, ColorUtil.mulAlpha(col, 0.85f * aa));
        }
    }
}
