/*
 * Draws a keystroke panel for movement keys, mouse buttons and the space bar. Each render call
 * polls seven bindings and records press edges as ripple start times, plus click timestamps for
 * the two mouse buttons. It then updates the smoothed clicks-per-second values and lays keys out
 * row by row. Finally it stores the drawn size in width and height, which autoX and autoY read to
 * anchor the panel. draw paints one key with an eased press fill, an expanding ripple ring and its
 * label or CPS text.
 */
package dev.talladex.modules.hud;

import dev.talladex.module.HudModule;
import dev.talladex.render.Fonts;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public class Keystrokes extends HudModule {

    private final BoolSetting mouse = bool("Mouse Buttons", true);
    private final BoolSetting space = bool("Space Bar", true);
    private final BoolSetting cps = bool("CPS Counter", true).visibleWhen(mouse::on);
    private final NumberSetting keySize = num("Key Size", 24, 16, 32, 1, "px");
    private final ColorSetting pressColor = color("Press Color", 0xFF7C3AED, true);

    /**
     * Per-key state: down is the last polled state so render can spot a new press, and rippleStart
     * is the time in ms of the latest press. It starts at zero, so no ring shows until the first
     * press. Only keys 4 and 5 use cps.
     */
    private static final class Key {
        final String label;
        boolean down;
        final Anim.Smooth press = new Anim.Smooth(18f, 0f);
        long rippleStart;
        final Anim.Smooth cps = new Anim.Smooth(8f, 0f);
        Key(String l) { this.label = l; }
    }
    /**
     * Index order must match both the labels array and bind.
     */
    private final Key[] keys = new Key[7]; // 0-3 wasd, 4 lmb, 5 rmb, 6 space
    /**
     * Press times in ms, appended in ascending order by render and pruned by cpsOf.
     */
    private final Deque<Long> lmb = new ArrayDeque<>();
    private final Deque<Long> rmb = new ArrayDeque<>();

    public Keystrokes() {
        super("Keystrokes", "WASD, пробел и кнопки мыши с волной и плавным CPS");
        String[] labels = {"W", "A", "S", "D", "LMB", "RMB", "SPACE"};
        for (int i = 0; i < 7; i++) keys[i] = new Key(labels[i]);
    }

    /**
     * Uses the width and height from the previous render, leaving an 8px margin at the right and
     * bottom.
     */
    @Override protected float autoX() { return sw() - width - 8; }
    @Override protected float autoY() { return sh() - height - 8; }

    private class_304 bind(int i) {
        return switch (i) {
            case 0 -> mc.field_1690.field_1894;
            case 1 -> mc.field_1690.field_1913;
            case 2 -> mc.field_1690.field_1881;
            case 3 -> mc.field_1690.field_1849;
            case 4 -> mc.field_1690.field_1886;
            case 5 -> mc.field_1690.field_1904;
            default -> mc.field_1690.field_1903;
        };
    }

    /**
     * Removes timestamps older than 1000ms from the head, which works because entries are added in
     * time order. Clicks at now-1200, now-600 and now-100 leave 2.
     */
    private static int cpsOf(Deque<Long> clicks) {
        long now = System.currentTimeMillis();
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000) clicks.pollFirst();
        return clicks.size();
    }

    @Override
    public void render(class_332 ctx, float x, float y, float tickDelta, boolean preview) {
        var m = ctx.method_51448();
        float keySz = keySize.f();
        float gap = 4f;
        // Width of three keys plus two gaps; a key size of 24 gives 80.
        float total = keySz * 3 + gap * 2;

        for (int i = 0; i < 7; i++) {
            // A key counts as held only while mc.field_1755 is null.
            boolean down = mc.field_1755 == null && bind(i).method_1434();
            Key key = keys[i];
            // Acts only on the rising edge, so holding a key neither restarts its ripple nor adds
            // extra clicks.
            if (down && !key.down) {
                key.rippleStart = System.currentTimeMillis();
                if (i == 4) lmb.addLast(key.rippleStart);
                if (i == 5) rmb.addLast(key.rippleStart);
            }
            key.down = down;
        }
        // Runs even with mouse buttons hidden, so the deques keep being pruned.
        keys[4].cps.update(cpsOf(lmb));
        keys[5].cps.update(cpsOf(rmb));

        float cy = y;
        draw(m, keys[0], x + keySz + gap, cy, keySz, keySz); // W
        cy += keySz + gap;
        draw(m, keys[1], x, cy, keySz, keySz); // A
        draw(m, keys[2], x + keySz + gap, cy, keySz, keySz); // S
        draw(m, keys[3], x + (keySz + gap) * 2, cy, keySz, keySz); // D
        cy += keySz + gap;
        if (mouse.on()) {
            // Two mouse keys share the row minus one gap: (80 - 4) / 2 = 38 each.
            float mw = (total - gap) / 2f;
            draw(m, keys[4], x, cy, mw, keySz);
            draw(m, keys[5], x + mw + gap, cy, mw, keySz);
            cy += keySz + gap;
        }
        if (space.on()) {
            draw(m, keys[6], x, cy, total, keySz * 0.62f);
            cy += keySz * 0.62f + gap;
        }
        this.width = total;
        // Removes the gap added after the last row. At size 24 with all rows on: 28+28+28+18.88-4
        // = 98.88.
        this.height = cy - y - gap;
    }

    private void draw(class_4587 m, Key key, float x, float y, float w, float h) {
        // The press animation advances only when a key is drawn, so hidden mouse or space keys
        // freeze mid-fade.
        float pressAmt = key.press.update(key.down ? 1f : 0f);
        int accent = pressColor.color();

        // Radius is capped at 6 and at a third of the height; the 14.88-high space bar gets 4.96.
        float radius = Math.min(6f, h / 3f);
        Hud.panel(m, x, y, w, h, radius);

        // Press fill + glow
        if (pressAmt > 0.01f) {
            Render2D.glow(m, x, y, w, h, radius, 6f, ColorUtil.mulAlpha(accent, 0.35f * pressAmt), ColorUtil.mulAlpha(accent, 0.35f * pressAmt));
            Render2D.rect(m, x, y, w, h, radius, ColorUtil.withAlpha(accent, (int) (150 * pressAmt)));
        }
        // Ripple ring
        float rt = (System.currentTimeMillis() - key.rippleStart) / 420f;
        if (rt < 1f) {
            float ease = Anim.easeOutCubic(rt);
            float maxR = Math.min(w, h) * 0.5f - 1.5f;
            // Radius grows from 2 to half the smaller side minus 1.5, while thickness shrinks from
            // 2.0 to 0.4 and alpha fades from 180 to 0.
            Render2D.arc(m, x + w / 2f, y + h / 2f, 2f + ease * maxR, 1.6f * (1f - rt) + 0.4f, 1f,
                    ColorUtil.withAlpha(0xFFFFFF, (int) (180 * (1f - rt))));
        }

        int text = ColorUtil.lerp(0xFFDCE1EA, 0xFFFFFFFF, pressAmt);
        // Mouse keys are recognised by their label suffix.
        boolean isMouse = key.label.endsWith("MB");
        if (key.label.equals("SPACE")) {
            // The space bar shows a 24px bar instead of text.
            Render2D.rect(m, x + w / 2f - 12, y + h / 2f - 0.75f, 24, 1.5f, 0.75f, ColorUtil.withAlpha(text, 200));
        } else if (isMouse && cps.on()) {
            TTFont lf = Fonts.semibold(7.5f), mf = Fonts.mono(6.5f);
            lf.drawCentered(m, key.label, x + w / 2f, y + h / 2f - 3.5f, text);
            mf.drawCentered(m, Math.round(key.cps.value) + " CPS", x + w / 2f, y + h / 2f + 5f, ColorUtil.withAlpha(text, 150));
        } else {
            Fonts.semibold(8.5f).drawCentered(m, key.label, x + w / 2f, y + h / 2f, text);
        }
    }
}
