/*
 * Full-screen editor for moving HUD modules. draw() renders each enabled module in place with a
 * hover outline and registers a drag region that repositions it through move(). move() clamps the
 * module to the screen, snaps it to edges, the centre and other modules, and records guide lines
 * for draw() to show. dragged, the grab offsets and guides are shared by draw(), move() and
 * onDragEnd(). A bottom toolbar toggles modules and offers grid, reset and done actions. Closing
 * animates the screen out before switching to the parent.
 */
package dev.talladex.gui;

import dev.talladex.config.ConfigManager;
import dev.talladex.module.HudModule;
import dev.talladex.module.ModuleManager;
import dev.talladex.render.Fonts;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

public class HudEditorScreen extends NovaScreen {

    /**
     * Snap distance in screen units, also used as the inset of the edge snap lines.
     */
    private static final float SNAP = 4f;
    private static final int GUIDE = 0xFFF43F5E;

    private HudModule dragged;
    private float grabX, grabY;
    /**
     * Each entry is {axis, position}: axis 1 is a vertical line at an x, 0 is a horizontal line at
     * a y. The list is rebuilt on every move().
     */
    private final List<float[]> guides = new ArrayList<>();
    private boolean grid = true;
    /**
     * Once set, draw() animates out and then opens the parent; further close requests return
     * early.
     */
    private boolean closing;

    /**
     * Toolbar origin in screen space, recomputed in toolbar() each frame; tbHover and tbRegion map
     * toolbar-local coordinates through it and tbS.
     */
    private float tbX, tbY;

    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Editor"), parent);
    }

    @Override
    protected void draw(class_332 ctx, float delta) {
        class_4587 ms = ctx.method_51448();
        // The rate is 14 when closing and 9 when opening, so the exit runs faster than the
        // entrance.
        float open = anim("open", closing ? 0f : 1f, closing ? 14f : 9f);
        // The parent screen is opened only once the open value drops below 0.02, so the fade-out
        // plays first.
        if (closing && open < 0.02f) {
            class_310.method_1551().method_1507(parent);
            return;
        }
        float e = Anim.easeOutCubic(open);

        Render2D.rect(ms, 0, 0, vw, vh, 0, ColorUtil.withAlpha(0x05060A, (int) (110 * e)));
        if (grid) {
            int dot = ColorUtil.withAlpha(0xFFFFFF, (int) (18 * e));
            // Grid dots are spaced every 16 units, starting at 16 so there are none on the screen
            // edges.
            for (float gx = 16; gx < field_22789; gx += 16) {
                for (float gy = 16; gy < field_22790; gy += 16) {
                    Render2D.rect(ms, gx - 0.5f, gy - 0.5f, 1, 1, 0.5f, dot);
                }
            }
        }
        // A faint centre cross marks the screen middle, which is also a snap target.
        Render2D.rect(ms, field_22789 / 2f - 0.5f, 0, 1, field_22790, 0, ColorUtil.withAlpha(0xFFFFFF, (int) (10 * e)));
        Render2D.rect(ms, 0, field_22790 / 2f - 0.5f, field_22789, 1, 0, ColorUtil.withAlpha(0xFFFFFF, (int) (10 * e)));

        float td = class_310.method_1551().method_1488();
        List<HudModule> mods = ModuleManager.hud();
        for (HudModule m : mods) {
            if (!m.isEnabled()) {
                continue;
            }
            float x = m.x(), y = m.y();
            m.render(ctx, x, y, td, true);
            ctx.method_51452();

            // During a drag only the dragged module is highlighted; otherwise hover decides.
            boolean hv = dragged == m || (dragged == null && hovered(x, y, m.width, m.height));
            float h = anim(m, hv ? 1f : 0f, 16f);
            int stroke = ColorUtil.lerp(ColorUtil.withAlpha(0xFFFFFF, (int) (40 * e)), ColorUtil.mulAlpha(ThemeManager.primary(), e), h);
            Render2D.outline(ms, x - 3, y - 3, m.width + 6, m.height + 6, 6, 1, stroke);

            if (h > 0.01f) {
                TTFont f = Fonts.semibold(6.5f);
                float lw = f.width(m.name) + 10;
                // The label sits above the box unless that would put it within 2 units of the top.
                // At y = 10, 10 - 17 = -7 < 2, so it goes below at y + height + 5.
                float ly = y - 3 - 14 < 2 ? y + m.height + 5 : y - 3 - 14;
                Render2D.rect(ms, x - 3, ly, lw, 12, 4, ColorUtil.mulAlpha(ThemeManager.primary(), h * e));
                f.drawCentered(ms, m.name, x - 3 + lw / 2f, ly + 6, ColorUtil.mulAlpha(ThemeManager.onAccent(), h * e));
            }
            // The grab offset is captured only on the first callback of a drag. This keeps the
            // cursor's offset into the module fixed until onDragEnd clears dragged.
            dragRegion(x - 3, y - 3, m.width + 6, m.height + 6, "hud#" + m.name, (mx, my) -> {
                if (dragged != m) {
                    dragged = m;
                    grabX = mx - m.x();
                    grabY = my - m.y();
                }
                move(m, mx - grabX, my - grabY);
            });
        }

        for (float[] g : guides) {
            if (g[0] == 1) {
                Render2D.rect(ms, g[1] - 0.5f, 0, 1, field_22790, 0, ColorUtil.mulAlpha(GUIDE, e));
            } else {
                Render2D.rect(ms, 0, g[1] - 0.5f, field_22789, 1, 0, ColorUtil.mulAlpha(GUIDE, e));
            }
        }
        if (dragged != null) {
            // A live coordinate readout is shown under the dragged module, with its centre aligned
            // to the module's centre.
            String pos = String.format(Locale.ROOT, "%d, %d", Math.round(dragged.x()), Math.round(dragged.y()));
            TTFont mf = Fonts.mono(6.5f);
            float bw = mf.width(pos) + 10;
            float bx = dragged.x() + dragged.width / 2f - bw / 2f;
            float by = dragged.y() + dragged.height + 8;
            Render2D.rect(ms, bx, by, bw, 13, 4, 0xE6101218);
            mf.drawCentered(ms, pos, bx + bw / 2f, by + 6.5f, 0xFFE8EBF2);
        }

        toolbar(ctx, mods, e);
    }

    private float tbS = 1f;

    private boolean tbHover(float x, float y, float w, float h) {
        return hovered(tbX + x * tbS, tbY + y * tbS, w * tbS, h * tbS);
    }

    private void tbRegion(float x, float y, float w, float h, Object key, Press p) {
        region(tbX + x * tbS, tbY + y * tbS, w * tbS, h * tbS, key, p);
    }

    private void toolbar(class_332 ctx, List<HudModule> mods, float e) {
        class_4587 ms = ctx.method_51448();
        TTFont f = Fonts.semibold(7.5f);
        float h = 32, pad = 8, chipH = 20, gap = 6, sep = 12;
        String[] actions = {"Сетка", "Сброс", "Готово"};
        // A first pass measures the total width using the same chip widths as the drawing loops
        // below; the two must match or layout and hit regions drift apart.
        float w = pad;
        for (HudModule m : mods) {
            w += f.width(m.name) + 20 + gap;
        }
        w += sep;
        for (String a : actions) {
            w += f.width(a) + 24 + gap;
        }
        // The trailing gap after the last action is replaced by the right pad.
        w += pad - gap;
        // The toolbar is scaled down to fit width minus 24, never up: width 400 and measured 500
        // give tbS = 376/500 = 0.752.
        tbS = Math.min(1f, (vw - 24) / w);
        tbX = (vw - w * tbS) / 2f;
        // The toolbar slides up 16 units as the eased open value e goes from 0 to 1.
        tbY = vh - (h + 16) * tbS + (1 - e) * 16;

        ms.method_22903();
        ms.method_46416(tbX, tbY, 0);
        ms.method_22905(tbS, tbS, 1);
        // The font render scale is multiplied by tbS to match the scaled matrix and restored at
        // the end, together with the matrix pop.
        float prevRs = TTFont.renderScale;
        TTFont.renderScale = prevRs * tbS;

        Render2D.shadow(ms, 0, 3, w, h, 12, 16, ColorUtil.withAlpha(0, (int) (140 * e)));
        Render2D.glass(ms, 0, 0, w, h, 12, ColorUtil.withAlpha(0x0A0C12, (int) (200 * e)));
        Render2D.outlineGradient(ms, 0, 0, w, h, 12, 1,
                ColorUtil.withAlpha(0xFFFFFF, (int) (40 * e)),
                ColorUtil.withAlpha(0xFFFFFF, (int) (12 * e)));

        float cx = pad, cy = (h - chipH) / 2f;
        for (HudModule m : mods) {
            float cw = f.width(m.name) + 20;
            float on = anim("chip#" + m.name, m.isEnabled() ? 1f : 0f, 14f);
            float hv = anim("chiph#" + m.name, tbHover(cx, cy, cw, chipH) ? 1f : 0f, 14f);
            Render2D.rect(ms, cx, cy, cw, chipH, 7, ColorUtil.withAlpha(0xFFFFFF, (int) ((12 + 10 * hv) * e)));
            if (on > 0.01f) {
                Render2D.gradientH(ms, cx, cy, cw, chipH, 7,
                        ColorUtil.withAlpha(ThemeManager.primary(), (int) (220 * on * e)),
                        ColorUtil.withAlpha(ThemeManager.secondary(), (int) (220 * on * e)));
            }
            f.drawCentered(ms, m.name, cx + cw / 2f, cy + chipH / 2f,
                    ColorUtil.mulAlpha(ColorUtil.lerp(ThemeManager.TEXT_DIM, ThemeManager.onAccent(), on), e));
            // Clicking a chip toggles that module and saves the config at once.
            tbRegion(cx, cy, cw, chipH, "chipc#" + m.name, b -> {
                m.toggle();
                ConfigManager.save();
            });
            cx += cw + gap;
        }
        // A thin divider sits between the module chips and the action buttons.
        Render2D.rect(ms, cx + sep / 2f - gap, cy + 3, 1, chipH - 6, 0,
                ColorUtil.withAlpha(0xFFFFFF, (int) (30 * e)));
        cx += sep;
        for (String a : actions) {
            float cw = f.width(a) + 24;
            // Actions are told apart by their label strings, here and in the switch below, so a
            // label change must be made in both places.
            boolean primary = a.equals("Готово");
            boolean active = a.equals("Сетка") && grid;
            float hv = anim("act#" + a, tbHover(cx, cy, cw, chipH) ? 1f : 0f, 14f);
            int bg = primary
                    ? ColorUtil.withAlpha(0xFFFFFF, (int) ((225 + 30 * hv) * e))
                    : ColorUtil.withAlpha(0xFFFFFF, (int) (((active ? 30 : 12) + 10 * hv) * e));
            Render2D.rect(ms, cx, cy, cw, chipH, 7, bg);
            f.drawCentered(ms, a, cx + cw / 2f, cy + chipH / 2f,
                    ColorUtil.mulAlpha(primary ? 0xFF0B0D14 : ThemeManager.TEXT, e));
            tbRegion(cx, cy, cw, chipH, "actc#" + a, b -> {
                switch (a) {
                    case "Сетка" -> grid = !grid;
                    case "Сброс" -> {
                        for (HudModule m2 : ModuleManager.hud()) {
                            m2.resetPos();
                        }
                        ConfigManager.save();
                    }
                    // The remaining label, the done action, goes through the animated close.
                    default -> method_25419();
                }
            });
            cx += cw + gap;
        }

        // The hint is drawn at -10 in toolbar space, so it sits just above the bar and scales with
        // it.
        Fonts.regular(6.5f).drawCentered(ms,
                "Перетаскивайте элементы  •  Shift — без привязки  •  Esc — сохранить и выйти",
                w / 2f, -10, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));

        TTFont.renderScale = prevRs;
        ms.method_22909();
    }

    private void move(HudModule m, float nx, float ny) {
        guides.clear();
        // Holding left Shift skips snapping; clamping still applies.
        boolean free = GLFW.glfwGetKey(class_310.method_1551().method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS;
        // The module is clamped so it fits entirely within the screen before any snapping is
        // tested.
        nx = Math.max(0, Math.min(nx, field_22789 - m.width));
        ny = Math.max(0, Math.min(ny, field_22790 - m.height));
        if (!free) {
            // Candidate x lines are the inset left and right edges, the screen centre, and the
            // left, centre and right of each other enabled module.
            List<Float> xs = new ArrayList<>(List.of(SNAP, field_22789 / 2f, field_22789 - SNAP));
            List<Float> ys = new ArrayList<>(List.of(SNAP, field_22790 / 2f, field_22790 - SNAP));
            for (HudModule o : ModuleManager.hud()) {
                if (o == m || !o.isEnabled()) {
                    continue;
                }
                xs.add(o.x());
                xs.add(o.x() + o.width / 2f);
                xs.add(o.x() + o.width);
                ys.add(o.y());
                ys.add(o.y() + o.height / 2f);
                ys.add(o.y() + o.height);
            }
            // The dragged module's left, centre and right are each tested against every target,
            // and the smallest absolute distance wins. With nx = 98, width 40 and target 140, the
            // right edge at 138 gives d = 2, so nx becomes 100.
            float[] offX = {0, m.width / 2f, m.width}, offY = {0, m.height / 2f, m.height};
            // Starting above SNAP means a snap happens only when some target lies within SNAP.
            float bestDx = SNAP + 1, snapX = 0, bestDy = SNAP + 1, snapY = 0;
            for (float t : xs) {
                for (float o : offX) {
                    float d = t - (nx + o);
                    if (Math.abs(d) < Math.abs(bestDx)) {
                        bestDx = d;
                        snapX = t;
                    }
                }
            }
            for (float t : ys) {
                for (float o : offY) {
                    float d = t - (ny + o);
                    if (Math.abs(d) < Math.abs(bestDy)) {
                        bestDy = d;
                        snapY = t;
                    }
                }
            }
            // A guide line is drawn only on an axis that actually snapped, at the target line
            // rather than the module edge.
            if (Math.abs(bestDx) <= SNAP) {
                nx += bestDx;
                guides.add(new float[]{1, snapX});
            }
            if (Math.abs(bestDy) <= SNAP) {
                ny += bestDy;
                guides.add(new float[]{0, snapY});
            }
        }
        m.setPos(nx, ny);
    }

    @Override
    protected void onDragEnd() {
        // Clears dragged so the next drag captures a fresh grab offset, hides the guides and saves
        // the new positions.
        dragged = null;
        guides.clear();
        ConfigManager.save();
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Escape uses the animated close instead of the default handling.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public void method_25419() {
        // The guard makes repeated closes, such as Escape then Done, save only once; the screen
        // switch itself happens in draw().
        if (closing) {
            return;
        }
        closing = true;
        ConfigManager.save();
    }
}
