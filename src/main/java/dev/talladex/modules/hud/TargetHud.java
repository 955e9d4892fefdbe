/*
 * Draws a card for the entity from TargetTracker.get, or for the local player in preview, in one
 * of three styles. render keeps the last entity in shown while appear fades, so the card fades out
 * after the target is lost. Each frame it turns health into a fraction and smooths it through hp.
 * It keeps trail, which lingers after drops. Rises in field_6235 kick a spring whose value tilts
 * the head. sizeFor must set width and height before layout, and the style methods read the shared
 * hp.value and trail.
 */
package dev.talladex.modules.hud;

import dev.talladex.module.HudModule;
import dev.talladex.render.Fonts;
import dev.talladex.render.HeadRenderer;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;
import dev.talladex.util.TargetTracker;

import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_490;
import net.minecraft.class_742;

public class TargetHud extends HudModule {

    private final ModeSetting style = mode("Style", "Glass Card", "Glass Card", "Minimal Pill", "Tactical");
    private final BoolSetting showArmor = bool("Armor", true);
    private final BoolSetting showDistance = bool("Distance", true);
    private final BoolSetting damageTrail = bool("Damage Trail", true);
    private final ColorSetting barColor = color("HP Color", 0xFF7C3AED, true);
    private final ColorSetting barColor2 = color("HP Color 2", 0xFF38BDF8, true, true);

    // display hold
    private class_1309 shown;
    private final Anim.Smooth appear = new Anim.Smooth(12f, 0f);
    private final Anim.Smooth hp = new Anim.Smooth(10f, 1f);
    private float trail = 1f;
    /**
     * Time in ms of the most recent health drop; the trail waits 380ms after it.
     */
    private long lastDrop;
    /**
     * Negative means "no reading yet": the next frame snaps hp and trail to the current fraction
     * instead of animating.
     */
    private float lastHp = -1f;
    private final Anim.Spring tilt = new Anim.Spring(220f, 14f);
    /**
     * Previous field_6235, compared each frame to detect a new hit.
     */
    private int lastHurt;

    public TargetHud() {
        super("TargetHUD", "Карточка цели: 3D-голова, HP со шлейфом урона, броня, дистанция");
    }

    @Override protected float autoX() { return (sw() - width) / 2f; }
    /**
     * Sits 28px below screen centre, but moves up when needed to keep 64px plus its height clear
     * at the bottom.
     */
    @Override protected float autoY() { return Math.min(sh() / 2f + 28f, sh() - 64f - height); }

    @Override
    public void render(class_332 ctx, float x, float y, float tickDelta, boolean preview) {
        class_1309 target = TargetTracker.get();
        if (target == null && preview && mc.field_1724 != null) target = mc.field_1724;
        // Switching entity resets the sentinel, so the bar does not slide from the old target's
        // health.
        if (target != null && target != shown) { shown = target; lastHp = -1f; }

        float appearAmt = appear.update(target != null ? 1f : 0f);
        // Once the target is gone, appear decays and shown is cleared below 0.02. sizeFor still
        // runs so autoX and autoY see a valid size.
        if (shown == null || appearAmt < 0.02f) {
            if (appearAmt < 0.02f) shown = null;
            sizeFor();
            return;
        }
        class_1309 e = shown;
        // max is at least 1 to avoid dividing by zero. cur adds method_6067 on top, so frac is
        // clamped: max 20 with 16 + 8 gives 24, and frac 1.
        float max = Math.max(1f, e.method_6063());
        float cur = Math.max(0f, e.method_6032()) + e.method_6067();
        float frac = Math.min(1f, cur / max);

        if (lastHp < 0f) { lastHp = frac; hp.value = frac; trail = frac; }
        // Any drop over 0.001 restarts the 380ms hold on the trail.
        if (frac < lastHp - 0.001f) lastDrop = System.currentTimeMillis();
        lastHp = frac;
        hp.update(frac);
        // trail lags behind like a damage bar
        if (!damageTrail.on()) trail = hp.value;
        else if (System.currentTimeMillis() - lastDrop > 380 || trail < hp.value) {
            trail = Anim.approach(trail, hp.value, 5f);
        }
        // Each rise in field_6235 adds an impulse of 260 to the spring velocity, and target 0
        // pulls it back.
        if (e.field_6235 > lastHurt) tilt.velocity += 260f;
        lastHurt = e.field_6235;
        tilt.target = 0f;
        float kick = tilt.update();
        // Hurt intensity, interpolated by tickDelta and clamped at 0: field_6235 of 10 with
        // tickDelta 0.5 gives 0.95.
        float hurt = e.field_6235 > 0 ? (e.field_6235 - tickDelta) / 10f : 0f;
        hurt = Math.max(0f, hurt);

        var m = ctx.method_51448();
        // The card grows from 0.92 to full scale as it appears, scaled about its centre between
        // the push and the pop.
        float scale = 0.92f + 0.08f * Anim.easeOutCubic(appearAmt);
        sizeFor();
        m.method_22903();
        m.method_46416(x + width / 2f, y + height / 2f, 0);
        m.method_22905(scale, scale, 1f);
        m.method_46416(-(x + width / 2f), -(y + height / 2f), 0);

        // Unknown style names fall back to the card, matching the default in sizeFor.
        switch (style.get()) {
            case "Minimal Pill" -> pill(ctx, e, x, y, appearAmt, hurt, kick, cur);
            case "Tactical" -> tactical(ctx, e, x, y, appearAmt, hurt, kick, cur, max);
            default -> card(ctx, e, x, y, appearAmt, hurt, kick, cur);
        }
        m.method_22909();
    }

    private void sizeFor() {
        switch (style.get()) {
            case "Minimal Pill" -> { width = 128; height = 32; }
            case "Tactical" -> { width = 160; height = 56; }
            default -> { width = 152; height = 56; }
        }
    }

    private int hpColorAt(float t) { return ColorUtil.lerp(barColor.color(), barColor2.color(), t); }

    private void head(class_332 ctx, class_1309 e, float cx, float cy, float size, float hurt, float kick, float alpha) {
        var m = ctx.method_51448();
        if (e instanceof class_742 player) {
            // Slow sway of amplitude 6 added to the yaw, with a period of about 5.65s (2π ×
            // 900ms).
            float idle = (float) Math.sin(System.currentTimeMillis() / 900.0) * 6f;
            HeadRenderer.draw(m, HeadRenderer.skinOf(player), cx, cy, size,
                    -24f + idle + kick * 0.25f, -14f + kick * 0.12f, kick * 0.18f, hurt, alpha);
        } else {
            // fallback: whole entity in a scissor clip
            int s = (int) size;
            ctx.method_44379((int) (cx - s / 2f), (int) (cy - s / 2f), (int) (cx + s / 2f), (int) (cy + s / 2f));
            float entH = Math.max(0.5f, e.method_17682());
            int es = (int) Math.max(6, Math.min(40, size * 0.9f / Math.max(entH, e.method_17681())));
            class_490.method_2486(ctx, (int) (cx - s / 2f), (int) (cy - s / 2f), (int) (cx + s / 2f), (int) (cy + s / 2f),
                    es, 0.0625f, cx + 30, cy - 10, e);
            ctx.method_44380();
        }
    }

    private void hpBar(class_4587 m, float x, float y, float w, float h, float alpha) {
        float radius = h / 2f;
        Render2D.rect(m, x, y, w, h, radius, ColorUtil.withAlpha(0xFFFFFF, (int) (18 * alpha)));
        // The lighter trail strip is drawn only while it is ahead of the current fill.
        if (trail > hp.value + 0.002f)
            Render2D.rect(m, x, y, w * trail, h, radius, ColorUtil.withAlpha(0xFFFFFF, (int) (70 * alpha)));
        // The fill is never narrower than the bar height, so its rounded ends stay visible at zero
        // health.
        float fillW = Math.max(h, w * hp.value);
        Render2D.glow(m, x, y, fillW, h, radius, 5f,
                ColorUtil.mulAlpha(hpColorAt(0f), 0.45f * alpha), ColorUtil.mulAlpha(hpColorAt(1f), 0.45f * alpha));
        Render2D.gradientH(m, x, y, fillW, h, radius,
                ColorUtil.mulAlpha(hpColorAt(0f), alpha), ColorUtil.mulAlpha(hpColorAt(hp.value), alpha));
    }

    private void armorRow(class_332 ctx, class_1309 e, float x, float y, float alpha) {
        if (!showArmor.on()) return;
        var m = ctx.method_51448();
        // Five slots, drawn as 14px tiles on a 16px step.
        class_1304[] slots = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166, class_1304.field_6173};
        float px = x;
        for (class_1304 slot : slots) {
            class_1799 st = e.method_6118(slot);
            // tile bg
            Render2D.rect(m, px, y, 14, 14, 4f, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * alpha)));
            if (!st.method_7960()) {
                m.method_22903();
                m.method_46416(px + 1, y + 1, 0);
                m.method_22905(0.75f, 0.75f, 1f);
                ctx.method_51427(st, 0, 0);
                m.method_22909();
                if (st.method_7963()) {
                    // Fraction of durability left, mapped onto a red-to-green bar under the item.
                    float durRatio = 1f - (float) st.method_7919() / st.method_7936();
                    int dmgColor = ColorUtil.lerp(0xFFF43F5E, 0xFF34D399, durRatio);
                    Render2D.rect(m, px + 2, y + 15, 10, 1.5f, 0.75f, 0x33FFFFFF);
                    Render2D.rect(m, px + 2, y + 15, 10 * durRatio, 1.5f, 0.75f, ColorUtil.mulAlpha(dmgColor, alpha));
                }
            }
            px += 16;
        }
    }

    private String dist(class_1309 e) {
        // Shows 0.0m when there is no local player or the entity is the local player.
        if (mc.field_1724 == null || e == mc.field_1724) return String.format(Locale.ROOT, "%.1fm", 0f);
        return String.format(Locale.ROOT, "%.1fm", mc.field_1724.method_5739(e));
    }

    // ---- Glass Card ----
    private void card(class_332 ctx, class_1309 e, float x, float y, float alpha, float hurt, float kick, float cur) {
        var m = ctx.method_51448();
        float w = width, h = height;
        Hud.panel(m, x, y, w, h, Hud.R, alpha);

        // head plate
        Render2D.rect(m, x + 8, y + 8, 40, 40, 8f, ColorUtil.withAlpha(0xFFFFFF, (int) (10 * alpha)));
        head(ctx, e, x + 28, y + 28, 30f, hurt, kick, alpha);

        TTFont name = Fonts.semibold(9f), mono = Fonts.mono(8f), small = Fonts.regular(7f);
        float tx = x + 56;
        // Name width leaves out the 56px head column and 44px for the health readout.
        name.drawVShadow(m, name.trim(e.method_5477().getString(), w - 56 - 44), tx, y + 14, ColorUtil.mulAlpha(0xFFF4F6FB, alpha));
        // health readout right
        String hpT = String.format(Locale.ROOT, "%.1f", cur);
        float hw = mono.width(hpT);
        mono.drawV(m, hpT, x + w - 8 - hw, y + 14, ColorUtil.mulAlpha(ThemeManager.accentText(), alpha));
        if (showDistance.on())
            small.drawV(m, dist(e), tx, y + 25, ColorUtil.mulAlpha(0xFF8C95A8, alpha));

        // The bar spans from the text column to 8px before the right edge.
        hpBar(m, tx, y + 31, w - 56 - 8, 4f, alpha);
        armorRow(ctx, e, tx, y + 38, alpha);
    }

    // ---- Minimal Pill ----
    private void pill(class_332 ctx, class_1309 e, float x, float y, float alpha, float hurt, float kick, float cur) {
        var m = ctx.method_51448();
        float w = width, h = height;
        Hud.panel(m, x, y, w, h, h / 2f, alpha);
        Render2D.circle(m, x + h / 2f, y + h / 2f, 12, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * alpha)));
        head(ctx, e, x + h / 2f, y + h / 2f, 17f, hurt, kick, alpha);

        TTFont name = Fonts.semibold(8.5f), mono = Fonts.mono(7.5f);
        float tx = x + h + 2;
        // The pill rounds health to whole numbers, and the name is trimmed around the readout's
        // measured width.
        String hpT = String.format(Locale.ROOT, "%.0f", cur);
        float hw = mono.width(hpT);
        name.drawV(m, name.trim(e.method_5477().getString(), w - h - 16 - hw), tx, y + 12, ColorUtil.mulAlpha(0xFFF4F6FB, alpha));
        mono.drawV(m, hpT, x + w - 12 - hw, y + 12, ColorUtil.mulAlpha(ThemeManager.accentText(), alpha));
        hpBar(m, tx, y + 19, w - h - 2 - 12, 3f, alpha);
    }

    // ---- Tactical ----
    private void tactical(class_332 ctx, class_1309 e, float x, float y, float alpha, float hurt, float kick, float cur, float max) {
        var m = ctx.method_51448();
        float w = width, h = height;
        Render2D.shadow(m, x, y + 2, w, h, 4, 12f, ColorUtil.withAlpha(0x000000, (int) (120 * alpha)));
        Render2D.glass(m, x, y, w, h, 4f, ColorUtil.mulAlpha(Hud.tint(), Math.min(1f, alpha * 1.1f)));
        Render2D.outline(m, x, y, w, h, 4f, 1f, ColorUtil.withAlpha(0xFFFFFF, (int) (22 * alpha)));
        // accent spine
        Render2D.rect(m, x, y + 8, 2, h - 16, 1f, ColorUtil.mulAlpha(ThemeManager.primary(), alpha));
        // corner bracket
        int tick = ColorUtil.mulAlpha(ThemeManager.accentText(), 0.7f * alpha);
        Render2D.rect(m, x + w - 10, y + 4, 6, 1f, 0.5f, tick);
        Render2D.rect(m, x + w - 5, y + 4, 1f, 6f, 0.5f, tick);

        Render2D.rect(m, x + 8, y + 8, 40, 40, 3f, ColorUtil.withAlpha(0xFFFFFF, (int) (10 * alpha)));
        head(ctx, e, x + 28, y + 28, 30f, hurt, kick, alpha);

        TTFont name = Fonts.bold(8.5f), label = Fonts.semibold(6f), mono = Fonts.mono(7.5f);
        float tx = x + 56;
        name.drawVShadow(m, name.trim(e.method_5477().getString().toUpperCase(Locale.ROOT), w - 72), tx, y + 13,
                ColorUtil.mulAlpha(0xFFF4F6FB, alpha));

        // segmented HP bar (10 segments)
        int segs = 10;
        // Ten segments share the text width minus nine 2px gaps; width 160 gives (160 - 64 - 18) /
        // 10 = 7.8 each.
        float sw = (w - 56 - 8 - (segs - 1) * 2) / segs;
        for (int i = 0; i < segs; i++) {
            float f0 = i / (float) segs, f1 = (i + 1) / (float) segs;
            // Per-segment fill: hp.value 0.35 fills segments 0–2, half of segment 3 and none
            // after.
            float fill = Math.max(0f, Math.min(1f, (hp.value - f0) / (f1 - f0)));
            float trailFill = Math.max(0f, Math.min(1f, (trail - f0) / (f1 - f0)));
            float sx = tx + i * (sw + 2);
            Render2D.rect(m, sx, y + 21, sw, 4f, 1f, ColorUtil.withAlpha(0xFFFFFF, (int) (16 * alpha)));
            if (trailFill > fill)
                Render2D.rect(m, sx, y + 21, sw * trailFill, 4f, 1f, ColorUtil.withAlpha(0xFFFFFF, (int) (60 * alpha)));
            // Each segment's colour is sampled at its start fraction, so the bar steps from the
            // first colour toward the second.
            if (fill > 0f) Render2D.rect(m, sx, y + 21, sw * fill, 4f, 1f, ColorUtil.mulAlpha(hpColorAt(f0), alpha));
        }

        // stat row: HP value, distance, armor points
        String[][] stats = {
                {"HP", String.format(Locale.ROOT, "%.1f/%.0f", cur, max)},
                {"DIST", dist(e).replace("m", "")},
                {"ARM", String.valueOf(e.method_6096())}
        };
        float sx = tx;
        for (String[] st : stats) {
            label.draw(m, st[0], sx, y + 31, ColorUtil.mulAlpha(0xFF6B7385, alpha));
            mono.draw(m, st[1], sx, y + 39, ColorUtil.mulAlpha(0xFFE8EBF2, alpha));
            // Each column advances by the wider of its label and value, plus 10px.
            sx += Math.max(label.width(st[0]), mono.width(st[1])) + 10;
        }
    }
}
