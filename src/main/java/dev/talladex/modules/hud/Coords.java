/*
 * Shows the player's X, Y and Z in a monospaced column, optionally followed by a compass facing
 * line and, in two of the dimensions, the matching X and Z in the other one. The card width is the
 * widest of the value rows, the facing text and the conversion row, and the height adds fixed
 * heights for each enabled extra row. Width and height are written before drawing, so the values
 * other code reads always match the last frame.
 */
package dev.talladex.modules.hud;

import dev.talladex.module.HudModule;
import dev.talladex.module.ModuleManager;
import dev.talladex.render.Fonts;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.theme.ThemeManager;

import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

/** HUD coordinates with optional overworld↔nether conversion row. */
public class Coords extends HudModule {
    private final BoolSetting nether = bool("Nether Calc", true);
    private final BoolSetting facing = bool("Facing", true);
    private final BoolSetting decimals = bool("Decimals", false);

    public Coords() { super("Coords", "Координаты моноширинным шрифтом и пересчёт Ад ↔ Верхний мир"); }

    @Override protected float autoX() { return 8f; }
    /**
     * Stacks the card 8 px below the Watermark card while that module is enabled, and otherwise
     * pins it 8 px from the top.
     */
    @Override protected float autoY() { return ModuleManager.get(Watermark.class).isEnabled() ? ModuleManager.get(Watermark.class).y() + ModuleManager.get(Watermark.class).height + 8f : 8f; }

    @Override
    public void render(class_332 ctx, float x, float y, float tickDelta, boolean preview) {
        if (mc.field_1724 == null) return;
        class_4587 ms = ctx.method_51448();
        TTFont label = Fonts.semibold(7.5f), mono = Fonts.mono(8.5f), small = Fonts.regular(7f);

        double px = mc.field_1724.method_23317(), py = mc.field_1724.method_23318(), pz = mc.field_1724.method_23321();
        // Locale.ROOT in the format calls keeps the decimal separator a dot whatever the system
        // locale.
        String fmt = decimals.on() ? "%.1f" : "%.0f";
        String[] axes = {"X", "Y", "Z"};
        String[] vals = {
                String.format(Locale.ROOT, fmt, px),
                String.format(Locale.ROOT, fmt, py),
                String.format(Locale.ROOT, fmt, pz)
        };
        boolean inNether = mc.field_1724.method_37908().method_27983() == class_1937.field_25180;
        boolean inOver = mc.field_1724.method_37908().method_27983() == class_1937.field_25179;
        // In any other dimension, or with Nether Calc off, the conversion row is neither sized nor
        // drawn.
        boolean calc = nether.on() && (inNether || inOver);
        // From the nether the values are multiplied by 8, otherwise divided by 8, and Y is never
        // converted. Example: overworld X 100 gives 12.5, which "%.0f" prints as "13".
        double scale = inNether ? 8 : 0.125;
        String calcLabel = inNether ? "Overworld" : "Nether";
        String calcVal = String.format(Locale.ROOT, "%.0f, %.0f", px * scale, pz * scale);

        float colW = 0;
        for (String v : vals) colW = Math.max(colW, mono.width(v));
        // Left padding 8, a 10 px axis-letter column, the widest value, and right padding 8.
        float rowH = 12f, w = 8 + 10 + colW + 8;
        String face = facing.on() ? facingText() : null;
        if (face != null) w = Math.max(w, 8 + small.width(face) + 8);
        if (calc) w = Math.max(w, 8 + small.width(calcLabel) + 6 + mono.width(calcVal) + 8);
        // Top padding 8, three 12 px rows, 12 for facing, 16 for the divider plus the conversion
        // row, and 4 at the bottom.
        float h = 8 + rowH * 3 + (face != null ? 12 : 0) + (calc ? 16 : 0) + 4;
        width = w; height = h;
        Hud.panel(ms, x, y, w, h, Hud.R);

        // Each draw below receives cy as the row's vertical center, stepped 12 px per row.
        float cy = y + 8 + rowH / 2f;
        for (int i = 0; i < 3; i++) {
            label.drawV(ms, axes[i], x + 8, cy, ThemeManager.accentText());
            mono.drawVShadow(ms, vals[i], x + 8 + 10, cy, 0xFFE8EBF2);
            cy += rowH;
        }
        if (face != null) { small.drawV(ms, face, x + 8, cy, 0xFF8C95A8); cy += 12; }
        if (calc) {
            // The 1 px divider lies 4 px above the current row center, in the gap before the
            // conversion row.
            Render2D.rect(ms, x + 8, cy - 4, w - 16, 1, 0.5f, 0x14FFFFFF);
            cy += 6;
            // The value is placed 6 px past the x returned by drawing the label.
            float lx = small.drawV(ms, calcLabel, x + 8, cy, inNether ? 0xFF6EE7B7 : 0xFFFCA5A5);
            mono.drawV(ms, calcVal, lx + 6, cy, 0xFFC9CFDA);
        }
    }

    private String facingText() {
        float yaw = class_3532.method_15393(mc.field_1724.method_36454());
        String[] dirs = {"South", "South-West", "West", "North-West", "North", "North-East", "East", "South-East"};
        // Yaw is wrapped into the -180..180 range and rounded to the nearest 45-degree sector, and
        // floorMod maps negative sectors into 0..7. Example: yaw -90 gives -2 and then 6, "East
        // +X"; yaw 170 rounds to 4, "North  -Z".
        int idx = Math.floorMod(Math.round(yaw / 45f), 8);
        // Only the four axis-aligned sectors get an axis suffix, and the diagonal ones show the
        // name alone.
        String axis = switch (idx) { case 0 -> "+Z"; case 2 -> "-X"; case 4 -> "-Z"; case 6 -> "+X"; default -> ""; };
        return dirs[idx] + (axis.isEmpty() ? "" : "  " + axis);
    }
}
