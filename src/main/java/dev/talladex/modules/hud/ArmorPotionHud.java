/*
 * Builds a list of ring cells each frame, one per non-empty slot among four equipment slots and
 * one per active status effect, then lays them out in a frosted card as a row or a column. Each
 * cell carries a fill fraction, a ring color and a label, and shows either the item or the effect
 * sprite with a level badge. The maxDuration map persists across frames, so an effect's ring
 * shrinks from the longest duration seen since it appeared. In preview with nothing to show, four
 * fixed sample cells stand in so the card can be placed.
 */
package dev.talladex.modules.hud;

import dev.talladex.module.HudModule;
import dev.talladex.render.Fonts;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.ColorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Armor durability + active potions with circular progress rings.
 */
public class ArmorPotionHud extends HudModule {
    private final ModeSetting layout = mode("Layout", "Horizontal", "Horizontal", "Vertical");
    private final BoolSetting armor = bool("Armor", true);
    private final BoolSetting potions = bool("Potions", true);
    /**
     * hidesVanillaEffects also requires Potions, so turning Potions off stops the hiding even
     * while this setting stays true.
     */
    private final BoolSetting hideVanilla = bool("Hide Vanilla Effects", true).visibleWhen(potions::on);

    /**
     * Keyed by effect type, the value is the largest remaining tick count seen. An entry is
     * dropped once the player no longer has that effect, so a later reapplication starts the ring
     * full again.
     */
    private final Map<class_1291, Integer> maxDuration = new HashMap<>();

    public ArmorPotionHud() {
        super("Armor & Potions", "Прочность брони и активные зелья с круговыми прогресс-барами");
    }

    /**
     * Uses the width left by the last render, keeping the card's right edge 8 px from the screen
     * edge.
     */
    @Override protected float autoX() { return sw() - width - 8f; }
    @Override protected float autoY() { return 8f; }

    public boolean hidesVanillaEffects() { return isEnabled() && potions.on() && hideVanilla.on(); }

    /**
     * Only one of item or effect is set for any built cell, and render checks item for null to
     * choose which one to draw.
     */
    private record Cell(class_1799 item, class_1293 effect,
                        float progress, int color, String label) {}

    @Override
    public void render(class_332 ctx, float x, float y, float tickDelta, boolean preview) {
        if (mc.field_1724 == null) return;
        List<Cell> cells = new ArrayList<>();

        if (armor.on()) {
            class_1304[] slots = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
            for (class_1304 s : slots) {
                class_1799 st = mc.field_1724.method_6118(s);
                if (st.method_7960()) continue;
                // Stacks that report no damage count as full. Example: damage 100 of max 400 gives
                // 1 - 0.25 = 0.75.
                float d = st.method_7963() ? 1f - (float) st.method_7919() / st.method_7936() : 1f;
                // Two-stage gradient from red through amber to green. With d = 0.75 the inner
                // blend is amber to green at 0.5 and the outer factor clamps to 1, giving that
                // midpoint; with d = 0.25 the inner result is pure amber and the outer blend is
                // halfway from red to amber.
                int c = ColorUtil.lerp(0xFFF43F5E, ColorUtil.lerp(0xFFF59E0B, 0xFF34D399, Math.max(0f, d * 2f - 1f)), Math.min(1f, d * 2f));
                cells.add(new Cell(st, null, d, c, st.method_7963() ? Math.round(d * 100) + "%" : ""));
            }
        }
        if (potions.on()) {
            Collection<class_1293> effects = mc.field_1724.method_6026();
            for (var inst : effects) {
                class_1291 type = inst.method_5579();
                int dur = inst.method_5584();
                // Example: an effect first seen at 600 ticks stores 600; later at 300 ticks the
                // ring shows 300/600 = 0.5. Math.max(1, mx) below avoids dividing by zero when the
                // duration is 0.
                int mx = Math.max(dur, maxDuration.getOrDefault(type, dur));
                maxDuration.put(type, mx);
                float p = inst.method_48559() ? 1f : (float) dur / Math.max(1, mx);
                // The effect color gets full alpha, then the ring color is lightened 20% toward
                // white.
                int col = ColorUtil.withAlpha(type.method_5556(), 0xFF);
                cells.add(new Cell(null, inst, p, ColorUtil.lerp(col, 0xFFFFFFFF, 0.2f),
                        inst.method_48559() ? "∞" : time(dur)));
            }
            // purge durations of expired effects
            maxDuration.keySet().removeIf(k -> !mc.field_1724.method_6059(k));
        }

        if (cells.isEmpty() && preview) {
            cells.add(new Cell(new class_1799(class_1802.field_8805), null, 0.92f, 0xFF34D399, "92%"));
            cells.add(new Cell(new class_1799(class_1802.field_8058), null, 0.41f, 0xFFF59E0B, "41%"));
            cells.add(new Cell(null, new class_1293(class_1294.field_5904, 1800), 0.65f, 0xFF7DD3FC, "1:30"));
            cells.add(new Cell(null, new class_1293(class_1294.field_5910, 900), 0.30f, 0xFFF87171, "0:45"));
        }
        // With nothing to draw outside preview, a 32x32 box is kept so the module still has a
        // size, and nothing is drawn.
        if (cells.isEmpty()) { width = 32; height = 32; return; }

        class_4587 ms = ctx.method_51448();
        boolean vertical = layout.is("Vertical");
        float cell = 32f, gap = 8f, pad = 8f;
        TTFont mono = Fonts.mono(6.5f);
        int n = cells.size();
        // Example with 3 cells: horizontal is 3*32 + 2*8 + 16 = 128 wide and 32 + 10 + 16 = 58
        // tall; vertical gives each cell 44 px of height, less 2 after the last.
        width = vertical ? cell + pad * 2 : n * cell + (n - 1) * gap + pad * 2;
        height = vertical ? n * (cell + 12f) - 2f + pad * 2 : cell + 10f + pad * 2;
        Hud.panel(ms, x, y, width, height, Hud.R);

        for (int i = 0; i < n; i++) {
            Cell c = cells.get(i);
            float cx = vertical ? x + pad : x + pad + i * (cell + gap);
            float cy = vertical ? y + pad + i * (cell + 12f) : y + pad;
            // The ring center sits 2 px above the cell middle to leave room for the label drawn
            // under it.
            float mx = cx + cell / 2f, my = cy + cell / 2f - 2f;
            Render2D.arc(ms, mx, my, 12f, 2.2f, 1f, 0x1AFFFFFF); // track
            // Drawn over the faint full-circle track so the unfilled part stays visible.
            Render2D.arc(ms, mx, my, 12f, 2.2f, c.progress, c.color); // progress
            if (c.item != null) {
                ms.method_22903();
                // The item is drawn at 0.75 scale, so a 16 px icon becomes 12 px and the -6 offset
                // centers it on the ring.
                ms.method_46416(mx - 6, my - 6, 0);
                ms.method_22905(0.75f, 0.75f, 1f);
                ctx.method_51427(c.item, 0, 0);
                ms.method_22909();
            } else {
                class_1058 sprite = mc.method_18505().method_18663(c.effect.method_5579());
                ctx.method_25298((int) (mx - 7), (int) (my - 7), 0, 14, 14, sprite);
                // Amplifier 0 is level I, so the badge appears only from level II and shows
                // amplifier + 1.
                if (c.effect.method_5578() > 0) {
                    String lvl = String.valueOf(c.effect.method_5578() + 1);
                    Render2D.circle(ms, mx + 9, my - 9, 4f, ThemeManager.primary());
                    Fonts.bold(5.5f).drawCentered(ms, lvl, mx + 9, my - 9, ThemeManager.onAccent());
                }
            }
            mono.drawCentered(ms, c.label, mx, cy + cell + 3f, 0xFFC9CFDA);
        }
    }

    /**
     * Example: 1800 ticks is 90 s, giving "1:30"; 72000 ticks is 3600 s, giving "1h", which shows
     * whole hours only and drops the rest.
     */
    private static String time(int ticks) {
        int s = ticks / 20;
        return s >= 3600 ? (s / 3600) + "h" : (s / 60) + ":" + String.format("%02d", s % 60);
    }
}
