/*
 * Draws a rounded HUD capsule with a spinning logo, the brand name (left out in Compact style),
 * and optional fps, ping and clock readouts. Each render collects the enabled readouts as
 * value/unit pairs and measures them to get a target width. It eases the shown width toward that
 * target, stores the size in the inherited width and height fields, then draws the glow, panel,
 * logo and text from left to right. The measuring loop and the drawing loop use the same spacing:
 * a 17 px separator and a 2.5 px gap before a unit. If one changes without the other, the text and
 * the panel no longer line up.
 */
package dev.talladex.modules.hud;

import dev.talladex.module.HudModule;
import dev.talladex.render.Fonts;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_640;
import net.minecraft.class_7833;

// Верх: стеклянная капсула с FPS / пингом / временем (моно-цифры).
public class Watermark extends HudModule {

    private final ModeSetting style = mode("Style", "Capsule", "Capsule", "Compact");
    private final BoolSetting fps = bool("FPS", true);
    private final BoolSetting ping = bool("Ping", true);
    private final BoolSetting time = bool("Time", true);
    /**
     * The Seconds toggle is offered only while Time is on, and it switches the clock pattern to
     * include seconds.
     */
    private final BoolSetting seconds = bool("Seconds", false).visibleWhen(time::on);

    /**
     * The frame-rate reading is eased, starting from 60, so the shown digits drift instead of
     * jumping each frame.
     */
    private final Anim.Smooth fpsSmooth = new Anim.Smooth(4f, 60f);
    /**
     * Starts at 120 and follows the measured width, so toggling a readout slides the capsule edge
     * rather than snapping it.
     */
    private final Anim.Smooth widthSmooth = new Anim.Smooth(14f, 120f);

    public Watermark() {
        super("Watermark", "Стеклянная капсула: логотип, FPS, пинг и время");
    }

    @Override protected float autoX() { return 8; }
    @Override protected float autoY() { return 8; }

    @Override
    public void render(class_332 ctx, float x, float y, float tickDelta, boolean preview) {
        class_4587 m = ctx.method_51448();
        TTFont semi = Fonts.semibold(9f);
        TTFont mono = Fonts.mono(8.5f);
        TTFont small = Fonts.regular(7.5f);

        boolean compact = style.is("Compact");
        float h = 24f;

        // Each entry is {value, unit}. An empty unit, as the clock uses, means no suffix is
        // measured or drawn.
        List<String[]> infos = new ArrayList<>();
        if (fps.on()) infos.add(new String[]{String.valueOf(Math.round(fpsSmooth.update(mc.method_47599()))), "fps"});
        if (ping.on()) infos.add(new String[]{String.valueOf(latency()), "ms"});
        if (time.on()) infos.add(new String[]{LocalTime.now().format(DateTimeFormatter.ofPattern(seconds.on() ? "HH:mm:ss" : "HH:mm")), ""});

        float logo = 16f;
        float brand = compact ? 0f : semi.width("TallaDex");
        // Left padding 4, then the logo, an 8 px gap and the brand width (0 in Compact).
        float target = 4 + logo + 8 + brand;
        for (String[] s : infos) {
            // A separator is counted only once target exceeds its starting 28 px, that is, once
            // something precedes the item. In Compact, target starts at 28, so the first readout
            // gets no gap and the second gets 17. With the brand shown, every readout gets one.
            target += (target > 4 + logo + 8 ? 17 : 0) + mono.width(s[0]) + (s[1].isEmpty() ? 0 : 2.5f + small.width(s[1]));
        }
        // Compact with no readouts drops the logo gap: 28 - 8 + 8 right padding = 28, a capsule
        // that just wraps the logo.
        if (compact && infos.isEmpty()) target -= 8;
        target += 8;
        float w = widthSmooth.update(target);
        width = w; height = h;

        // A corner radius of h / 2 turns the 24 px tall panel and its glow into a pill.
        Render2D.glow(m, x, y, w, h, h / 2f, 10, ColorUtil.withAlpha(ThemeManager.primary(), 40), ColorUtil.withAlpha(ThemeManager.secondary(), 40));
        Hud.panel(m, x, y, w, h, h / 2f);

        // логотип-сплит
        float lcx = x + 4 + logo / 2f, lcy = y + h / 2f;
        Render2D.gradient4(m, lcx - logo / 2f, lcy - logo / 2f, logo, logo, logo / 2f,
                ThemeManager.primary(), ThemeManager.gradient(0.5f), ThemeManager.secondary(), ThemeManager.gradient(0.5f));
        Render2D.outline(m, lcx - logo / 2f, lcy - logo / 2f, logo, logo, logo / 2f, 1f, 0x33FFFFFF);
        // One full turn every 6000 ms. At 1500 ms into the cycle, ph is 90 degrees.
        float ph = (System.currentTimeMillis() % 6000) / 6000f * 360f;
        // The matrix is moved to the logo centre and rotated, so the two bars drawn around the
        // origin spin in place. The pop afterwards keeps the rotation off everything drawn later.
        m.method_22903();
        m.method_46416(lcx, lcy, 0);
        m.method_22907(class_7833.field_40718.rotationDegrees(ph));
        int onA = ColorUtil.withAlpha(ThemeManager.onAccent(), 240);
        // A vertical and a horizontal 10 by 1.8 bar centred on the origin form a plus sign.
        Render2D.rect(m, -0.9f, -5, 1.8f, 10, 0.9f, onA);
        Render2D.rect(m, -5, -0.9f, 10, 1.8f, 0.9f, onA);
        m.method_22909();
        Render2D.circle(m, lcx, lcy, 1.8f, ColorUtil.withAlpha(ThemeManager.primary(), 255));

        // The text cursor starts where the measurement did: padding, logo and gap.
        float tx = x + 4 + logo + 8;
        // drawVShadow returns the x just past the text, so tx advances over the brand.
        if (!compact) tx = semi.drawVShadow(m, "TallaDex", tx, y + h / 2f, 0xFFF4F6FB);
        // Matches the measurement: in Compact the first readout has no separator; otherwise the
        // brand counts as the item before it.
        boolean first = compact;
        for (String[] s : infos) {
            if (!first) {
                // The dot sits at the middle of the 17 px separator.
                Render2D.circle(m, tx + 8.5f, y + h / 2f, 1.2f, 0x55FFFFFF);
                tx += 17;
            }
            first = false;
            tx = mono.drawVShadow(m, s[0], tx, y + h / 2f, 0xFFE8EBF2);
            // The unit is drawn 2.5 px after the value and half a pixel lower, in the smaller
            // font.
            if (!s[1].isEmpty()) tx = small.drawV(m, s[1], tx + 2.5f, y + h / 2f + 0.5f, 0xFF8C95A8);
        }
    }

    /**
     * Returns 0 when there is no player, no connection, or no list entry for the local player;
     * otherwise it returns that entry's method_2959 value.
     */
    private int latency() {
        if (mc.field_1724 == null || mc.method_1562() == null) return 0;
        class_640 e = mc.method_1562().method_2871(mc.field_1724.method_5667());
        return e == null ? 0 : e.method_2959();
    }
}
