/*
 * Draws and runs a floating settings window with a category sidebar, a search field, a preset
 * strip, module cards with expandable setting editors, a colour picker and a theme grid. Each draw
 * call works out an open or close fade, places and clamps the window, then draws the sidebar and
 * then the content pane, with the content inside a clip and a smoothed scroll offset. Click and
 * drag targets are registered during drawing through region and dragRegion handlers. preClick,
 * preDrag and the key and character overrides deal with the pipette, window dragging, numeric
 * typing and search input. The selected tab, window position, expanded modules and scroll offsets
 * are static and outlive one instance, while springs, the HSB cache, edit state and pipette state
 * belong to the instance. Edits are persisted with ConfigManager.save, and closing fades out
 * before handing back to the parent screen.
 */
package dev.talladex.gui;

import dev.talladex.TallaDex;
import dev.talladex.config.ConfigManager;
import dev.talladex.config.Presets;
import dev.talladex.config.Settings;
import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.render.Fonts;
import dev.talladex.render.Render2D;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.setting.Setting;
import dev.talladex.theme.Theme;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * The main control panel — a floating glass window with a tabbed category
 * sidebar, a search field, a preset strip, module cards and a settings
 * editor (toggles, draggable sliders, segmented modes, a color picker with
 * SV/hue/alpha, pipette and theme-sync).
 */
public class ClickGui extends NovaScreen {

    /**
     * Window width and height, sidebar width and corner radius. The content pane gets the rest of
     * the width, 576 - 160 = 416.
     */
    private static final float W = 576, H = 368, SIDEBAR = 160, R = 14;
    /**
     * Height of a module card's clickable header row. Expanded settings are added below this
     * height.
     */
    private static final float CARD_H = 48;
    /**
     * Tab order is shared with TAB_CATS and the tabIcon switch. Index 4 draws the theme grid, and
     * index 5 opens another screen instead of becoming the selected tab.
     */
    private static final String[] TABS = {
            "Combat", "Visuals", "HUD", "World", "Themes", "HUD Editor"
    };
    /**
     * A null category marks a tab with no module list, and modulesToShow returns an empty list for
     * it.
     */
    private static final Category[] TAB_CATS = {
            Category.COMBAT, Category.VISUALS, Category.HUD, Category.WORLD, null, null
    };

    /**
     * Static, so the selected tab survives closing and reopening. The debug factory also
     * overwrites it.
     */
    private static int tab = 0;
    /** Remembered position so the window reopens where it was left. */
    private static float winX = Float.NaN, winY = Float.NaN;

    /**
     * Static set of modules whose settings are expanded, shared by every instance and by the debug
     * factory.
     */
    private static final Set<Module> expanded = new HashSet<>();
    /**
     * One target scroll offset per tab slot. Search results reuse slot 0, so they share an offset
     * with the first tab.
     */
    private static final float[] scroll = new float[TABS.length];
    /**
     * Displayed scroll offsets, eased toward scroll each frame by content().
     */
    private static final float[] scrollSmooth = new float[TABS.length];

    /**
     * One spring per module, created lazily by moduleCard, that animates the height of its
     * expanded settings.
     */
    private final Map<Module, Anim.Spring> springs = new HashMap<>();
    /**
     * H, S and B floats per colour setting. The picker's drag handlers write into this same array
     * in place, so the picker keeps working from the edited floats instead of reconverting the
     * stored colour every frame.
     */
    private final Map<ColorSetting, float[]> hsbCache = new HashMap<>();

    /**
     * Current search query. While it is non-empty, search results replace the tab's list.
     */
    private String search = "";
    private boolean searchFocused;
    /**
     * Set once by method_25419. It drives the fade-out and blocks a second close request.
     */
    private boolean closing;

    /**
     * Height of the list drawn last frame, measured from the list top with the scroll offset
     * removed.
     */
    private float contentHeight;
    /** The scroll slot that contentHeight was measured for, -1 before the first measurement. */
    private int contentKey = -1;
    /**
     * The colour setting whose picker is expanded. Only one can be open at a time.
     */
    private ColorSetting openColor;
    /**
     * While non-null, every frame samples the pixel under the cursor, and the next click is
     * consumed by preClick.
     */
    private ColorSetting pipette;
    /**
     * Last sampled colour, always fully opaque, shown in the cursor preview.
     */
    private int pipetteColor = 0xFFFFFFFF;
    /**
     * Number setting whose value box is in typing mode, or null. editText holds the characters
     * typed so far.
     */
    private NumberSetting editing;
    private String editText = "";

    /**
     * Distance from the window's top-left corner to the grab point, kept constant while the window
     * is dragged.
     */
    private float dragOffX, dragOffY;
    /**
     * Scale used for the last centring. When scale changes, the window is centred again.
     */
    private static float lastScale = -1;

    /**
     * Fixed row heights for each setting kind. An open colour row grows to 24 + 112 + 8 = 144.
     */
    private static final float ROW_BOOL = 24, ROW_NUM = 36, ROW_COLOR = 24, PICKER_H = 112;

    public ClickGui() {
        // With no parent, finishClose later passes null to method_1507.
        this(null);
    }

    /** Debug: open the GUI on a tab, with a module expanded and/or a color popup open. */
    public static ClickGui debug(class_437 parent, int tabIndex,
                                 Module expand, ColorSetting color) {
        // Mutates static state, so the chosen tab and expansion also apply to later normal
        // openings.
        tab = tabIndex;
        expanded.clear();
        if (expand != null) expanded.add(expand);
        ClickGui g = new ClickGui(parent);
        // Opens the picker directly, without the row click that normally sets openColor.
        g.openColor = color;
        return g;
    }

    public ClickGui(class_437 parent) {
        // The title comes from method_43470, and the parent is kept for finishClose.
        super(class_2561.method_43470("TallaDex"), parent);
    }

    // -------------------------------------------------------------------- draw

    @Override
    protected void draw(class_332 ctx, float delta) {
        // Matrix stack that every Render2D call in this frame draws through.
        class_4587 ms = ctx.method_51448();
        // Fades toward 0 at rate 14 when closing and toward 1 at rate 9 when opening, so closing
        // runs faster.
        float open = anim("open", closing ? 0 : 1, closing ? 14 : 9);
        // Once the fade is nearly gone, the screen switch happens here and nothing more is drawn.
        if (closing && open < 0.02f) {
            finishClose();
            return;
        }
        // Eased fade factor e. It scales the alpha of every layer, so the whole window fades
        // together.
        float e = Anim.easeOutCubic(open);

        float w = W, h = H;
        // Centres on the first open (NaN) or after a scale change. With vw = 800, winX = (800 -
        // 576) / 2 = 112.
        if (Float.isNaN(winX) || lastScale != scale) {
            winX = (vw - w) / 2f;
            winY = (vh - h) / 2f;
            lastScale = scale;
        }
        // Keeps part of the window reachable. The minimum -504 leaves at least 72 px of the right
        // side on screen, and the maximum vw - 64 leaves 64 px of the left side.
        winX = Math.max(8 - w + 64, Math.min(winX, vw - 64));
        // The top edge stays at least 8 px from the top and at most 32 px above the bottom.
        winY = Math.max(8, Math.min(winY, vh - 32));
        // Rounded to whole pixels. While opening, y starts 12 px lower (e = 0) and slides up as e
        // reaches 1.
        float x = Math.round(winX);
        float y = Math.round(winY + (1 - e) * 12);

        // Sampling runs before any of this frame's window is drawn, so the read pixel is not
        // covered by this frame's window.
        if (pipette != null) samplePipette();

        // ambient scrim + window
        Render2D.rect(ms, 0, 0, vw, vh, 0, ColorUtil.withAlpha(0x05060A, (int) (90 * e)));
        Render2D.shadow(ms, x, y + 6, w, h, R, 30, ColorUtil.withAlpha(0, (int) (160 * e)));
        Render2D.glow(ms, x, y, w, h, R, 40,
                ColorUtil.withAlpha(ThemeManager.primary(), (int) (26 * e)),
                ColorUtil.withAlpha(ThemeManager.secondary(), (int) (26 * e)));
        // Glass alpha is the configured value times 0.9 plus 30, all scaled by e. A configured 200
        // at e = 1 gives 210.
        Render2D.glass(ms, x, y, w, h, R, ColorUtil.withAlpha(0x0A0C12, (int) (Settings.glassAlpha() * 0.9f * e + 30 * e)));
        // sidebar tint
        Render2D.rect(ms, x, y, SIDEBAR, h, R, 0, 0, R, ColorUtil.withAlpha(0x000000, (int) (46 * e)));
        // A 1 px divider on the sidebar's right edge, inset 12 px at the top and bottom.
        Render2D.rect(ms, x + SIDEBAR, y + 12, 1, h - 24, 0, ColorUtil.withAlpha(0xFFFFFF, (int) (14 * e)));
        // gradient border
        Render2D.outlineGradient(ms, x, y, w, h, R, 1,
                ColorUtil.withAlpha(0xFFFFFF, (int) (42 * e)), ColorUtil.withAlpha(0xFFFFFF, (int) (12 * e)));

        // Sidebar first, then content offset by SIDEBAR. Content receives the remaining 416 px
        // width.
        sidebar(ctx, x, y, h, e);
        content(ctx, x + SIDEBAR, y, w - SIDEBAR, h, e);

        // Drawn last so the preview sits above everything else.
        if (pipette != null) pipetteCursor(ms);
    }

    // ---------------------------------------------------------------- sidebar

    private void sidebar(class_332 ctx, float x, float y, float h, float e) {
        // Draws the brand badge, search field, tab list and enabled-module footer, and registers
        // click regions for the search field and every tab.
        class_4587 ms = ctx.method_51448();
        // Centre of the round brand badge.
        float lx = x + 26, ly = y + 28;

        // brand badge
        Render2D.glow(ms, lx - 10, ly - 10, 20, 20, 10, 8,
                ColorUtil.withAlpha(ThemeManager.primary(), (int) (90 * e)),
                ColorUtil.withAlpha(ThemeManager.secondary(), (int) (90 * e)));
        Render2D.gradient4(ms, lx - 10, ly - 10, 20, 20, 10,
                ThemeManager.primary(), ThemeManager.gradient(0.5f),
                ThemeManager.secondary(), ThemeManager.gradient(0.5f));
        // Push, translate to the badge centre and rotate, so the cross spins in place. One turn
        // every 8000 ms, so 2000 ms gives 90 degrees. The pop restores the stack for later
        // drawing.
        ms.method_22903();
        ms.method_46416(lx, ly, 0);
        ms.method_22907(class_7833.field_40718.rotationDegrees((System.currentTimeMillis() % 8000) / 8000f * 360f));
        int on = ColorUtil.withAlpha(ThemeManager.onAccent(), (int) (240 * e));
        Render2D.rect(ms, -1, -6, 2, 12, 1, on);
        Render2D.rect(ms, -6, -1, 12, 2, 1, on);
        ms.method_22909();

        Fonts.bold(10.5f).drawV(ms, "TallaDex", x + 44, ly - 4, ColorUtil.mulAlpha(ThemeManager.TEXT, e));
        Fonts.regular(6.5f).drawV(ms, "v1.0.0  •  Premium Visuals", x + 44, ly + 7, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));

        // search field
        float sx = x + 12, sy = y + 56, sw = SIDEBAR - 24, sh = 24;
        // Focus and hover animations both feed the field's background alpha, 12 + 8 * hover + 6 *
        // focus. Hovered and focused gives 26 before e.
        float sf = anim("searchFocus", searchFocused ? 1 : 0, 14);
        float sHover = anim("searchHover", hovered(sx, sy, sw, sh) ? 1 : 0, 14);
        Render2D.rect(ms, sx, sy, sw, sh, 8, ColorUtil.withAlpha(0xFFFFFF, (int) ((12 + 8 * sHover + 6 * sf) * e)));
        Render2D.outline(ms, sx, sy, sw, sh, 8, 1,
                ColorUtil.lerp(ColorUtil.withAlpha(0xFFFFFF, (int) (14 * e)),
                        ColorUtil.mulAlpha(ThemeManager.primary(), 0.8f * e), sf));
        searchIcon(ms, sx + 12, sy + sh / 2f, ColorUtil.mulAlpha(ThemeManager.TEXT_DIM, e));
        TTFont sf2 = Fonts.regular(7.5f);
        // The placeholder appears only when the query is empty and the field is unfocused. A
        // focused empty field shows the caret instead.
        if (search.isEmpty() && !searchFocused) {
            sf2.drawV(ms, "Поиск модулей", sx + 22, sy + sh / 2f, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
        } else {
            // The query is trimmed to the field width minus 34 px for the icon and padding, which
            // is 102 px.
            String shown = sf2.trim(search, sw - 34);
            // drawV returns the x where the text ended, and the caret is placed right after it.
            float end = sf2.drawV(ms, shown, sx + 22, sy + sh / 2f, ColorUtil.mulAlpha(ThemeManager.TEXT, e));
            // The caret blinks, visible for 530 ms and hidden for 530 ms.
            if (searchFocused && (System.currentTimeMillis() / 530) % 2 == 0) {
                Render2D.rect(ms, end + 1, sy + 7, 1, sh - 14, 0.5f, ColorUtil.mulAlpha(ThemeManager.accentText(), e));
            }
        }
        // Clicking the field focuses it and drops any numeric edit.
        region(sx, sy, sw, sh, "search", b -> {
            searchFocused = true;
            editing = null;
        });

        // tabs
        float ty = y + 96, th = 28, gap = 4;
        // The highlight slides toward the selected tab's row, 32 px per tab. Tab 2 targets y + 96
        // + 64.
        float ind = anim("tabIndicator", ty + tab * (th + gap), 16);
        Render2D.rect(ms, x + 12, ind, SIDEBAR - 24, th, 8, ColorUtil.withAlpha(0xFFFFFF, (int) (16 * e)));
        Render2D.gradientH(ms, x + 12, ind, SIDEBAR - 24, th, 8,
                ColorUtil.withAlpha(ThemeManager.primary(), (int) (46 * e)),
                ColorUtil.withAlpha(ThemeManager.secondary(), 0));
        Render2D.rect(ms, x + 12, ind + 8, 2.5f, th - 16, 1.25f, ColorUtil.mulAlpha(ThemeManager.primary(), e));

        TTFont tf = Fonts.semibold(8.5f);
        for (int i = 0; i < TABS.length; i++) {
            float yy = ty + i * (th + gap);
            // While searching no tab counts as selected, so tab text fades to normal even though
            // the indicator stays put.
            boolean sel = i == tab && search.isEmpty();
            float hv = anim("tabHover" + i, hovered(x + 12, yy, SIDEBAR - 24, th) ? 1 : 0, 14);
            float s = anim("tabSel" + i, sel ? 1 : 0, 14);
            // Hover background only for unselected tabs, since the indicator already marks the
            // selected one.
            if (hv > 0.01f && !sel)
                Render2D.rect(ms, x + 12, yy, SIDEBAR - 24, th, 8, ColorUtil.withAlpha(0xFFFFFF, (int) (8 * hv * e)));
            // Label colour moves from dim toward text by 60 % of hover, then fully to text by
            // selection.
            int col = ColorUtil.lerp(ColorUtil.lerp(ThemeManager.TEXT_DIM, ThemeManager.TEXT, hv * 0.6f), ThemeManager.TEXT, s);
            int icol = ColorUtil.lerp(ColorUtil.lerp(ThemeManager.TEXT_MUTED, ThemeManager.TEXT_DIM, hv), ThemeManager.accentText(), s);
            tabIcon(ms, i, x + 30, yy + th / 2f, ColorUtil.mulAlpha(icol, e));
            tf.drawV(ms, TABS[i], x + 44 + 2 * s, yy + th / 2f, ColorUtil.mulAlpha(col, e));
            // Only the HUD Editor tab gets a chevron, since clicking it opens another screen.
            if (i == 5) chevron(ms, x + SIDEBAR - 26, yy + th / 2f, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
            // Effectively-final copy of the loop index for the lambda.
            int idx = i;
            region(x + 12, yy, SIDEBAR - 24, th, "tab" + i, b -> selectTab(idx));
        }

        // footer
        int enabled = 0;
        // Counted anew every frame across all modules.
        for (Module m : ModuleManager.all()) if (m.isEnabled()) enabled++;
        TTFont foot = Fonts.regular(7f);
        float fy = y + h - 22;
        Render2D.circle(ms, x + 20, fy, 2.5f, ColorUtil.withAlpha(0x34D399, (int) (255 * e)));
        foot.drawV(ms, enabled + " / " + ModuleManager.all().size() + " активно",
                x + 28, fy, ColorUtil.mulAlpha(ThemeManager.TEXT_DIM, e));
        // The label is measured so that it ends 12 px before the sidebar's right edge.
        Fonts.mono(6.5f).drawV(ms, "RSHIFT", x + SIDEBAR - 12 - Fonts.mono(6.5f).width("RSHIFT"),
                fy, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
    }

    private void selectTab(int i) {
        // HUD Editor saves the config and opens HudEditorScreen with this window as parent. The
        // selected tab is left unchanged.
        if (i == 5) {
            // open the HUD editor screen
            ConfigManager.save();
            class_310.method_1551().method_1507(new HudEditorScreen(this));
            return;
        }
        tab = i;
        // Clearing the query matters because a non-empty search would otherwise keep showing
        // results instead of the new tab.
        search = "";
        searchFocused = false;
    }

    // ---------------------------------------------------------------- content

    private void content(class_332 ctx, float x, float y, float w, float h, float e) {
        // Draws the header, the preset strip and the clipped, scrolled list of either module cards
        // or the theme grid. It also records the drawn height and draws the scrollbar.
        class_4587 ms = ctx.method_51448();
        boolean searching = !search.isEmpty();

        // Title and subtitle depend on searching, then on the themes tab, then on the module
        // count.
        String title = searching ? "Результаты поиска" : TABS[tab];
        List<Module> mods = modulesToShow();
        String sub = searching ? "Найдено: " + mods.size()
                : (tab == 4 ? "Палитры и параметры интерфейса"
                : mods.size() + " модулей  •  ПКМ — настройки");

        // preset strip in the header, hidden on the themes tab
        float presetsLeft = (tab == 4 && !searching)
                ? x + w - 16 : presets(ctx, x + w - 16, y + 14, e);
        // The preset strip is drawn first because its left edge limits how wide the title and
        // subtitle can be.
        TTFont tb = Fonts.bold(13f), ts = Fonts.regular(7f);
        tb.drawV(ms, tb.trim(title, presetsLeft - x - 32), x + 24, y + 22, ColorUtil.mulAlpha(ThemeManager.TEXT, e));
        ts.drawV(ms, ts.trim(sub, presetsLeft - x - 32), x + 24, y + 36, ColorUtil.mulAlpha(ThemeManager.TEXT_DIM, e));

        // scrollable list
        float lx = x + 16, ly = y + 56, lw = w - 32, lh = h - 56 - 8;
        // Scroll slot for this frame. Search results use slot 0, whichever tab is selected.
        int key = searching ? 0 : tab;
        // contentHeight still holds the previous frame's measurement, so the scroll clamp waits
        // until this slot's list has been measured and then lags one frame behind layout changes.
        // The extra 8 lets the last card's bottom gap scroll into view.
        float max = Math.max(0, contentHeight - lh + 8);
        // With contentHeight 500 and lh = 304, max = 500 - 304 + 8 = 204, so scroll[key] stays
        // within 0 to 204.
        if (contentKey == key) scroll[key] = Math.max(0, Math.min(scroll[key], max));
        // The displayed offset eases toward the target, so wheel steps scroll smoothly.
        scrollSmooth[key] = Anim.approach(scrollSmooth[key], scroll[key], 16);
        float off = scrollSmooth[key];

        // The clip runs 8 px past the list on the left and right.
        pushClip(ctx, lx - 8, ly, lw + 16, lh);
        // Drawing starts above the list top by the offset, and content above the list is cut off
        // by the clip.
        float cy = ly - off;
        if (tab == 4 && !searching) {
            cy = themes(ctx, lx, cy, lw, e);
        } else {
            if (mods.isEmpty()) {
                Fonts.regular(8f).drawCentered(ms, "Ничего не найдено", lx + lw / 2, ly + 40, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
            }
            for (Module m : mods) {
                // 8 px gap after each card.
                cy = moduleCard(ctx, m, lx, cy, lw, e, searching) + 8;
            }
        }
        // Removes the offset again, giving the list's full height regardless of scroll position.
        contentHeight = cy + off - ly;
        contentKey = key;
        popClip(ctx);

        // scrollbar
        if (max > 1) {
            // Thumb length is proportional to the visible share, with a minimum of 24. With trackH
            // 296, lh 304 and contentHeight 500 it is about 180 px, leaving 116 px of travel
            // mapped by off / max.
            float trackH = lh - 8;
            float barH = Math.max(24, trackH * lh / contentHeight);
            float by = ly + 4 + (trackH - barH) * (off / max);
            // The scrollbar stays at 40 % opacity unless the content pane is hovered.
            float sa = anim("scrollbar", hovered(x, ly, w, lh) ? 1 : 0.4f, 8);
            Render2D.rect(ms, x + w - 7, by, 3, barH, 1.5f, ColorUtil.withAlpha(0xFFFFFF, (int) (60 * sa * e)));
        }
    }

    /**
     * A search matches case-insensitively on name or description against every module, in
     * ModuleManager.all order. A tab with a null category gets an immutable empty list.
     */
    private List<Module> modulesToShow() {
        if (!search.isEmpty()) {
            String q = search.toLowerCase(Locale.ROOT);
            List<Module> out = new ArrayList<>();
            for (Module m : ModuleManager.all())
                if (m.name.toLowerCase(Locale.ROOT).contains(q)
                        || m.description.toLowerCase(Locale.ROOT).contains(q)) out.add(m);
            return out;
        }
        Category c = TAB_CATS[tab];
        return c == null ? List.of() : ModuleManager.byCategory(c);
    }

    /**
     * Lays out preset pills right-aligned to right, and returns the strip's left edge for the
     * title trimming.
     */
    private float presets(class_332 ctx, float right, float y, float e) {
        class_4587 ms = ctx.method_51448();
        TTFont f = Fonts.semibold(7f);
        List<String> names = Presets.names();
        String current = Presets.current();
        // Each pill is its text width plus 9 px on each side.
        float pad = 9, h = 20, total = 0;
        float[] ws = new float[names.size()];
        for (int i = 0; i < names.size(); i++) {
            ws[i] = f.width(names.get(i)) + pad * 2;
            total += ws[i];
        }
        // The strip extends leftward from right, with 2 px padding around the pills. Pills of
        // width 48 and 58 give total 106 and x = right - 110.
        float x = right - total - 4;
        Render2D.rect(ms, x, y, total + 4, h + 4, 8, ColorUtil.withAlpha(0xFFFFFF, (int) (10 * e)));
        Render2D.outline(ms, x, y, total + 4, h + 4, 8, 1, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * e)));

        float px = x + 2;
        // -1 when there is no current preset or it isn't in the list, so no highlight is drawn.
        int sel = current == null ? -1 : names.indexOf(current);
        if (sel >= 0) {
            float sx = px;
            // The highlight's x is the sum of the widths before it. Animating x and width together
            // slides and resizes the highlight between pills.
            for (int i = 0; i < sel; i++) sx += ws[i];
            float ax = anim("presetX", sx, 16), aw = anim("presetW", ws[sel], 16);
            Render2D.gradientH(ms, ax, y + 2, aw, h, 6,
                    ColorUtil.mulAlpha(ThemeManager.primary(), e), ColorUtil.mulAlpha(ThemeManager.secondary(), e));
        }
        for (int i = 0; i < names.size(); i++) {
            String n = names.get(i);
            boolean s = i == sel;
            float hv = anim("presetHover" + i, hovered(px, y + 2, ws[i], h) ? 1 : 0, 14);
            int col = s ? ThemeManager.onAccent() : ColorUtil.lerp(ThemeManager.TEXT_DIM, ThemeManager.TEXT, hv);
            f.drawCentered(ms, n, px + ws[i] / 2f, y + 2 + h / 2f, ColorUtil.mulAlpha(col, e));
            // A click applies that preset and saves right away.
            region(px, y + 2, ws[i], h, "preset" + i, b -> {
                Presets.apply(n);
                ConfigManager.save();
            });
            px += ws[i];
        }
        // Returns the strip's left edge, which is the limit for the title width.
        return x;
    }

    // ------------------------------------------------------------ module card

    private float moduleCard(class_332 ctx, Module m, float x, float y, float w, float e, boolean showCategory) {
        // Draws one module card, with its expanding settings area below the header. Returns the y
        // of the card's bottom edge so content() can stack the cards.
        class_4587 ms = ctx.method_51448();
        boolean open = expanded.contains(m);
        // Target extra height: the visible settings' height plus 8 when expanded, otherwise 0.
        float inner = open ? settingsHeight(m.settings(), w - 32) + 8 : 0;
        // A new spring is snapped to the current state, so a card first shown expanded appears at
        // full height without growing.
        Anim.Spring sp = springs.computeIfAbsent(m, k -> {
            Anim.Spring s = new Anim.Spring(320, 26);
            s.snap(expanded.contains(m) ? settingsHeight(m.settings(), w - 32) + 8 : 0);
            return s;
        });
        sp.target = inner;
        // Negative spring output is clamped to 0, so the card never gets shorter than its header.
        float ex = Math.max(0, sp.update());
        float h = CARD_H + ex;

        // Only the header counts for hover, not the expanded settings.
        boolean hv = hovered(x, y, w, CARD_H);
        float hover = anim(m.name + "#hover", hv ? 1 : 0, 14);
        float on = anim(m.name + "#on", m.isEnabled() ? 1 : 0, 12);

        Render2D.rect(ms, x, y, w, h, 10, ColorUtil.withAlpha(0xFFFFFF, (int) ((11 + 7 * hover) * e)));
        if (on > 0.01f)
            Render2D.gradientH(ms, x, y, w, CARD_H, 10,
                    ColorUtil.withAlpha(ThemeManager.primary(), (int) (26 * on * e)),
                    ColorUtil.withAlpha(ThemeManager.primary(), 0));
        Render2D.outline(ms, x, y, w, h, 10, 1, ColorUtil.withAlpha(0xFFFFFF, (int) ((12 + 8 * hover) * e)));

        TTFont nf = Fonts.semibold(9.5f), df = Fonts.regular(7f);
        // Name colour moves from a fixed grey to full text colour by whichever is larger, enabled
        // or hover.
        float nameEnd = nf.drawV(ms, m.name, x + 16, y + 18,
                ColorUtil.mulAlpha(ColorUtil.lerp(0xFFCBD2DE, ThemeManager.TEXT, Math.max(on, hover)), e));
        // The category badge appears only in search results, where cards from different tabs are
        // mixed.
        if (showCategory) {
            TTFont cf = Fonts.semibold(6f);
            String c = m.category.title.toUpperCase(Locale.ROOT);
            float cw = cf.width(c) + 10;
            Render2D.rect(ms, nameEnd + 8, y + 12, cw, 12, 6,
                    ColorUtil.withAlpha(ThemeManager.primary(), (int) (40 * e)));
            cf.drawCentered(ms, c, nameEnd + 8 + cw / 2f, y + 18, ColorUtil.mulAlpha(ThemeManager.accentText(), e));
        }
        // The description is trimmed to leave 96 px on the right for the switch and gear.
        df.drawV(ms, df.trim(m.description, w - 16 - 96), x + 16, y + 32, ColorUtil.mulAlpha(ThemeManager.TEXT_DIM, e));

        // gear (settings expand) + switch
        float gx = x + w - 24, gy = y + 24;
        // The gear's hit area is 20 px, centred 24 px from the right edge and vertically centred
        // on the 48 px header.
        boolean gh = hovered(gx - 10, gy - 10, 20, 20);
        float gearHover = anim(m.name + "#gear", gh ? 1 : 0, 14);
        // Rotation heads to 90 degrees when expanded, plus up to 15 degrees from hover.
        float rot = anim(m.name + "#gearRot", open ? 90 : 0, 10) + gearHover * 15;
        if (gearHover > 0.01f) Render2D.circle(ms, gx, gy, 11, ColorUtil.withAlpha(0xFFFFFF, (int) (14 * gearHover * e)));
        // Colour uses only the open rotation's progress, divided by 90. Halfway through opening
        // (45) it is a 50 % blend toward the accent.
        int gearCol = ColorUtil.lerp(ColorUtil.lerp(ThemeManager.TEXT_MUTED, ThemeManager.TEXT_DIM, gearHover), ThemeManager.accentText(),
                animValue(m.name + "#gearRot", 0) / 90f);
        Render2D.gear(ms, gx, gy, 12, rot, ColorUtil.mulAlpha(gearCol, e));
        region(gx - 11, gy - 11, 22, 22, m.name + "#gearBtn", b -> toggleExpand(m));

        // The switch has no region of its own. It spans w - 76 to w - 48, inside the card region
        // that ends at w - 40, so clicking it toggles the module through the card handler.
        float tx = x + w - 48 - 28, ty = y + 24 - 8;
        drawSwitch(ms, tx, ty, 28, 16, on, e, anim(m.name + "#swHover", hovered(tx, ty, 28, 16) ? 1 : 0, 14));

        // interactions on the header
        region(x, y, w - 40, CARD_H, m.name + "#card", b -> {
            // The card region stops 40 px short of the right edge, leaving the gear to its own
            // region. Button 1 expands or collapses, button 0 toggles and saves, and other buttons
            // do nothing.
            if (b == 1) toggleExpand(m);
            else if (b == 0) {
                m.toggle();
                ConfigManager.save();
            }
        });

        // settings
        if (ex > 0.5f) {
            // The settings area is clipped to the height the spring has revealed, starting 1 px
            // above the header's bottom edge.
            pushClip(ctx, x, y + CARD_H - 1, w, ex + 1);
            Render2D.rect(ms, x + 16, y + CARD_H, w - 32, 1, 0, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * e)));
            // Fades in with the revealed share. With inner 100 and ex 50 the alpha is 0.5. While
            // collapsing (inner 0) it divides by the spring value plus 1 instead.
            float alpha = Math.min(1, ex / Math.max(1, inner == 0 ? sp.value + 1 : inner)) * e;
            settings(ctx, m.settings(), x + 16, y + CARD_H + 8, w - 32, alpha);
            popClip(ctx);
        }
        // Bottom edge includes the animated extra height, so cards below move smoothly.
        return y + h;
    }

    private void toggleExpand(Module m) {
        // remove returns false when the module was absent, and then it is added. This toggles with
        // one lookup.
        if (!expanded.remove(m)) expanded.add(m);
    }

    private void drawSwitch(class_4587 ms, float x, float y, float w, float h, float on, float e, float hover) {
        // Draws a pill switch. The accent fill fades in with on, and the knob slides with on.
        int off = ColorUtil.withAlpha(0xFFFFFF, (int) ((26 + 10 * hover) * e));
        Render2D.rect(ms, x, y, w, h, h / 2, off);
        if (on > 0.01f) {
            Render2D.glow(ms, x, y, w, h, h / 2, 6,
                    ColorUtil.withAlpha(ThemeManager.primary(), (int) (70 * on * e)),
                    ColorUtil.withAlpha(ThemeManager.secondary(), (int) (70 * on * e)));
            Render2D.gradientH(ms, x, y, w, h, h / 2,
                    ColorUtil.withAlpha(ThemeManager.primary(), (int) (255 * on * e)),
                    ColorUtil.withAlpha(ThemeManager.secondary(), (int) (255 * on * e)));
        }
        // Knob diameter is h - 4. For a 28x16 switch it is 12 and travels from x + 2 at off to x +
        // 14 at on.
        float k = h - 4;
        float kx = x + 2 + (w - 4 - k) * on;
        Render2D.shadow(ms, kx, y + 2.5f, k, k, k / 2, 3, ColorUtil.withAlpha(0, (int) (90 * e)));
        Render2D.circle(ms, kx + k / 2, y + h / 2, k / 2,
                ColorUtil.withAlpha(ColorUtil.lerp(0xFFB4BCCB, 0xFFFFFFFF, on), (int) (255 * e)));
    }

    // --------------------------------------------------------------- settings

    private float modeRows(ModeSetting s) {
        // Up to four mode segments per row: 4 modes make 1 row, 5 make 2, and an empty list makes
        // 0.
        return (float) Math.ceil(s.modes.size() / 4.0);
    }

    private float rowHeight(Setting<?> s, float w) {
        // These heights must match what each row draws, because settingsHeight feeds the card
        // spring and the themes panel size.
        if (s instanceof BoolSetting) return ROW_BOOL;
        if (s instanceof NumberSetting) return ROW_NUM;
        // A 18 px label plus 24 px per segment row. Five modes give 18 + 48 = 66.
        if (s instanceof ModeSetting ms) return 18 + modeRows(ms) * 24;
        // A colour row grows by the picker plus 8 only while it is the open one.
        if (s instanceof ColorSetting cs) return ROW_COLOR + (cs == openColor ? PICKER_H + 8 : 0);
        return 0;
    }

    private float settingsHeight(List<Setting<?>> list, float w) {
        // Same visibility check and 4 px spacing as settings(), so the measured and drawn heights
        // agree. A bool plus a number gives 24 + 4 + 36 + 4 = 68.
        float h = 0;
        for (Setting<?> s : list) if (s.visible()) h += rowHeight(s, w) + 4;
        return h;
    }

    private float settings(class_332 ctx, List<Setting<?>> list, float x, float y, float w, float a) {
        // Draws each visible setting with the row drawer for its type and advances by the same
        // amount settingsHeight counts. Returns the y below the last row.
        for (Setting<?> s : list) {
            if (!s.visible()) continue;
            if (s instanceof BoolSetting b) boolRow(ctx, b, x, y, w, a);
            else if (s instanceof NumberSetting n) numberRow(ctx, n, x, y, w, a);
            else if (s instanceof ModeSetting m) modeRow(ctx, m, x, y, w, a);
            else if (s instanceof ColorSetting c) colorRow(ctx, c, x, y, w, a);
            y += rowHeight(s, w) + 4;
        }
        return y;
    }

    private void boolRow(class_332 ctx, BoolSetting s, float x, float y, float w, float a) {
        // A label plus a switch. Only a left click toggles the value and saves.
        class_4587 ms = ctx.method_51448();
        boolean hv = hovered(x, y, w, ROW_BOOL);
        float hover = anim(s, hv ? 1 : 0, 14);
        Fonts.regular(8f).drawV(ms, s.name, x, y + ROW_BOOL / 2f,
                ColorUtil.mulAlpha(ColorUtil.lerp(0xFFB8C0CE, ThemeManager.TEXT, hover), a));
        // The key includes the identity hash so settings with the same name keep separate
        // animations.
        float on = anim("bool#" + System.identityHashCode(s), s.on() ? 1 : 0, 14);
        drawSwitch(ms, x + w - 24, y + ROW_BOOL / 2f - 7, 24, 14, on, a, hover);
        region(x, y, w, ROW_BOOL, s, b -> {
            if (b == 0) {
                s.toggle();
                ConfigManager.save();
            }
        });
    }

    private void numberRow(class_332 ctx, NumberSetting s, float x, float y, float w, float a) {
        // A label, a value box that can switch into typing mode, and a draggable slider below.
        class_4587 ms = ctx.method_51448();
        TTFont lf = Fonts.regular(8f), vf = Fonts.mono(7.5f);
        boolean hv = hovered(x, y, w, ROW_NUM);
        float hover = anim(s, hv ? 1 : 0, 14);
        lf.drawV(ms, s.name, x, y + 9, ColorUtil.mulAlpha(ColorUtil.lerp(0xFFB8C0CE, ThemeManager.TEXT, hover), a));

        // While typing, the box shows the raw typed buffer instead of the formatted value.
        boolean edit = editing == s;
        String val = edit ? editText : s.display();
        // The box is at least 28 px wide, otherwise the text width plus 12, and is right-aligned
        // in the row.
        float vw = Math.max(28, vf.width(val) + 12);
        float bx = x + w - vw, by = y + 1;
        Render2D.rect(ms, bx, by, vw, 16, 5, ColorUtil.withAlpha(0xFFFFFF, (int) ((edit ? 24 : 10) * a)));
        if (edit)
            Render2D.outline(ms, bx, by, vw, 16, 5, 1, ColorUtil.mulAlpha(ThemeManager.primary(), a));
        float tEnd = vf.drawV(ms, val, bx + 6, by + 8, ColorUtil.mulAlpha(edit ? ThemeManager.TEXT : ThemeManager.accentText(), a));
        // Caret blink, the same 530 ms rhythm as the search field.
        if (edit && (System.currentTimeMillis() / 530) % 2 == 0)
            Render2D.rect(ms, tEnd + 0.5f, by + 4, 1, 8, 0.5f, ColorUtil.mulAlpha(ThemeManager.TEXT, a));
        region(bx, by, vw, 16, "num#" + s.name + System.identityHashCode(s), b -> {
            // A double click or a right click starts typing. The box is seeded with the display
            // text minus the suffix, so a display of "12ms" with suffix "ms" gives "12". Search
            // loses focus so typed characters come here.
            if (doubleClicked || b == 1) {
                editing = s;
                editText = s.display().replace(s.suffix, "");
                searchFocused = false;
            }
        });

        // slider track
        float tx = x, ty = y + 26, tw = w, th = 4;
        // The fill and knob follow an animated fraction, so a typed or preset value glides into
        // place.
        float frac = anim("frac#" + System.identityHashCode(s), (float) s.fraction(), 18);
        Render2D.rect(ms, tx, ty, tw, th, 2, ColorUtil.withAlpha(0xFFFFFF, (int) (22 * a)));
        // The fill is at least th wide, so a value at the minimum still shows a rounded nub.
        Render2D.gradientH(ms, tx, ty, Math.max(th, tw * frac), th, 2,
                ColorUtil.mulAlpha(ThemeManager.primary(), a),
                ColorUtil.mulAlpha(ThemeManager.gradient(frac), a));
        // knob
        float kx = tx + tw * frac;
        // Only the slider being dragged grows its halo.
        float drag = anim("drag#" + System.identityHashCode(s), dragging() && activeSlider == s ? 1 : 0, 16);
        // Knob radius is 5, rising to 6.5 while dragged or 5.75 at full hover.
        float kr = 5 + 1.5f * Math.max(drag, hover * 0.5f);
        if (drag > 0.01f)
            Render2D.circle(ms, kx, ty + th / 2, kr + 5, ColorUtil.withAlpha(ThemeManager.primary(), (int) (50 * drag * a)));
        Render2D.shadow(ms, kx - kr, ty + th / 2 - kr + 1, kr * 2, kr * 2, kr, 3, ColorUtil.withAlpha(0, (int) (110 * a)));
        Render2D.circle(ms, kx, ty + th / 2, kr, ColorUtil.withAlpha(0xFFFFFF, (int) (255 * a)));
        Render2D.circle(ms, kx, ty + th / 2, kr - 2.5f, ColorUtil.mulAlpha(ThemeManager.gradient(frac), a));

        // The grab area extends 6 px past both ends and 8 px above and below the track. Mouse x
        // becomes a fraction clamped to 0..1: with tw 384 and a 96 px offset, 0.25 sets min + 0.25
        // * (max - min), which is 2.5 for a 0..10 range.
        dragRegion(tx - 6, ty - 8, tw + 12, th + 16, s, (mx, my) -> {
            activeSlider = s;
            float fraction = Math.max(0, Math.min(1, (mx - tx) / tw));
            s.set(s.min + (s.max - s.min) * fraction);
        });
    }

    /**
     * Slider currently dragged, used for its highlight and cleared when any drag ends.
     */
    private NumberSetting activeSlider;

    @Override
    protected void onDragEnd() {
        // Saving happens once at the end of a drag, since the slider and picker drag handlers only
        // set values without saving.
        activeSlider = null;
        ConfigManager.save();
    }

    private void modeRow(class_332 ctx, ModeSetting s, float x, float y, float w, float a) {
        // Draws the modes as rows of up to four segments, with an animated highlight in the row
        // that holds the selection.
        class_4587 ms = ctx.method_51448();
        Fonts.regular(8f).drawV(ms, s.name, x, y + 7, ColorUtil.mulAlpha(0xFFB8C0CE, a));

        TTFont f = Fonts.semibold(7.5f);
        int n = s.modes.size();
        int perRow = Math.min(4, n);
        int rows = (int) modeRows(s);
        float top = y + 18;
        for (int r = 0; r < rows; r++) {
            int start = r * perRow, end = Math.min(n, start + perRow);
            int cnt = end - start;
            float ry = top + r * 24;
            Render2D.rect(ms, x, ry, w, 20, 7, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * a)));
            // Segments split the row evenly, so a short last row has wider segments. With w 352
            // and five modes, row 0 has four segments of 87 px and row 1 has one of 348 px.
            float segW = (w - 4) / cnt;
            int sel = s.index();
            // Only the row containing the selection draws the highlight, and each row has its own
            // animation key.
            if (sel >= start && sel < end) {
                float sx = anim("seg#" + System.identityHashCode(s) + "#" + r, x + 2 + (sel - start) * segW, 16);
                Render2D.shadow(ms, sx, ry + 3, segW, 16, 5, 4,
                        ColorUtil.withAlpha(ThemeManager.primary(), (int) (70 * a)));
                Render2D.gradientH(ms, sx, ry + 2, segW, 16, 5,
                        ColorUtil.mulAlpha(ThemeManager.primary(), a), ColorUtil.mulAlpha(ThemeManager.secondary(), a));
            } else {
                // Other rows keep their key snapped in place, so a highlight entering the row
                // slides from within it. With start 4, cnt 1 and sel 1, max(0, -3) is 0, so it
                // snaps to x + 2.
                snapAnim("seg#" + System.identityHashCode(s) + "#" + r, x + 2 + Math.max(0, sel - start) % cnt * segW);
            }
            for (int i = start; i < end; i++) {
                float sx = x + 2 + (i - start) * segW;
                String mode = s.modes.get(i);
                boolean isSel = i == sel;
                float hv = anim("segh#" + System.identityHashCode(s) + i, hovered(sx, ry + 2, segW, 16) ? 1 : 0, 14);
                int col = isSel ? ThemeManager.onAccent() : ColorUtil.lerp(ThemeManager.TEXT_DIM, ThemeManager.TEXT, hv);
                f.drawCentered(ms, f.trim(mode, segW - 6), sx + segW / 2f, ry + 10, ColorUtil.mulAlpha(col, a));
                region(sx, ry + 2, segW, 16, "segc#" + System.identityHashCode(s) + i,
                        b -> {
                            // Clicking a segment selects that mode by name and saves.
                            s.set(mode);
                            ConfigManager.save();
                        });
            }
        }
    }

    private void colorRow(class_332 ctx, ColorSetting s, float x, float y, float w, float a) {
        // Draws a label, a swatch over a checkerboard, the hex without alpha and an optional THEME
        // badge. Below it, the picker when this row is open.
        class_4587 ms = ctx.method_51448();
        boolean hv = hovered(x, y, w, ROW_COLOR);
        float hover = anim(s, hv ? 1 : 0, 14);
        Fonts.regular(8f).drawV(ms, s.name, x, y + ROW_COLOR / 2f,
                ColorUtil.mulAlpha(ColorUtil.lerp(0xFFB8C0CE, ThemeManager.TEXT, hover), a));

        int c = s.color();
        float swx = x + w - 32, swy = y + ROW_COLOR / 2f - 7;
        Render2D.checker(ms, swx + 2, swy + 2, 28, 10, 3);
        Render2D.rect(ms, swx, swy, 32, 14, 5, ColorUtil.mulAlpha(c, a));
        Render2D.outline(ms, swx, swy, 32, 14, 5, 1, ColorUtil.withAlpha(0xFFFFFF, (int) (40 * a)));
        TTFont mono = Fonts.mono(6.5f);
        String hex = ColorUtil.toHex(c, false);
        // The hex text is right-aligned 8 px left of the swatch, and the badge goes 6 px left of
        // that.
        float hx = swx - 8 - mono.width(hex);
        mono.drawV(ms, hex, hx, y + ROW_COLOR / 2f, ColorUtil.mulAlpha(ThemeManager.TEXT_DIM, a));
        if (s.synced()) {
            TTFont cf = Fonts.semibold(6f);
            float cw = cf.width("THEME") + 10;
            Render2D.rect(ms, hx - 6 - cw, y + ROW_COLOR / 2f - 6, cw, 12, 6,
                    ColorUtil.withAlpha(ThemeManager.primary(), (int) (50 * a)));
            cf.drawCentered(ms, "THEME", hx - 6 - cw / 2f, y + ROW_COLOR / 2f, ColorUtil.mulAlpha(ThemeManager.accentText(), a));
        }

        region(x, y, w, ROW_COLOR, s, b -> {
            // Clicking toggles this row's picker and closes any other. Removing the cached HSB
            // makes the next open read the current colour. The changed rowHeight then moves the
            // card's spring target.
            openColor = openColor == s ? null : s;
            hsbCache.remove(s);
        });

        if (openColor == s)
            picker(ctx, s, x, y + ROW_COLOR + 4, w, a);
    }

    // ----------------------------------------------------------------- picker

    private float[] hsb(ColorSetting s) {
        // Converted once from the stored colour and then reused until something removes the entry.
        return hsbCache.computeIfAbsent(s, k -> ColorUtil.toHsb(k.color()));
    }

    private void applyHsb(ColorSetting s, float[] h, int alpha) {
        // A manual edit always unsyncs from the theme first, and the captured alpha is kept.
        s.setSynced(false);
        s.set(ColorUtil.fromHsb(h[0], h[1], h[2], alpha));
    }

    private void picker(class_332 ctx, ColorSetting s, float x, float y, float w, float a) {
        // Draws the picker: a saturation/brightness field, hue bar, alpha bar, readouts, and
        // pipette and sync buttons. All drag handlers write through the shared HSB array.
        class_4587 ms = ctx.method_51448();
        float[] h = hsb(s);
        // Alpha is captured once here. The field and hue drags then rebuild the colour with it.
        int alpha = ColorUtil.alpha(s.color());
        Render2D.rect(ms, x, y, w, PICKER_H, 8, ColorUtil.withAlpha(0x000000, (int) (60 * a)));
        Render2D.outline(ms, x, y, w, PICKER_H, 8, 1, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * a)));

        // Field of 136 x 96 px, since PICKER_H 112 leaves 96 after 8 px padding on each side.
        float px = x + 8, py = y + 8, sw = 136, sh = PICKER_H - 16;
        int hue = ColorUtil.fromHsb(h[0], 1, 1, 255);
        // Two stacked four-corner gradients, first white and the pure hue, then transparent and
        // black, make the field.
        Render2D.gradient4(ms, px, py, sw, sh, 6,
                ColorUtil.mulAlpha(0xFFFFFFFF, a), ColorUtil.mulAlpha(hue, a),
                ColorUtil.mulAlpha(hue, a), ColorUtil.mulAlpha(0xFFFFFFFF, a));
        Render2D.gradient4(ms, px, py, sw, sh, 6, 0, 0,
                ColorUtil.withAlpha(0x000000, (int) (255 * a)), ColorUtil.withAlpha(0x000000, (int) (255 * a)));
        // Marker position is S along x and inverted B along y. S 0.5 and B 0.75 put it at px + 68,
        // py + 24.
        float mx = px + h[1] * sw, my = py + (1 - h[2]) * sh;
        Render2D.circle(ms, mx, my, 5f, ColorUtil.withAlpha(0x000000, (int) (120 * a)));
        Render2D.circle(ms, mx, my, 4f, ColorUtil.withAlpha(0xFFFFFF, (int) (255 * a)));
        Render2D.circle(ms, mx, my, 2.6f, ColorUtil.mulAlpha(ColorUtil.withAlpha(s.color(), 255), a));
        // The drag sets S from x and B from inverted y, each clamped to 0..1.
        dragRegion(px, py, sw, sh, "sv#" + System.identityHashCode(s), (mmx, mmy) -> {
            h[1] = Math.max(0, Math.min(1, (mmx - px) / sw));
            h[2] = 1 - Math.max(0, Math.min(1, (mmy - py) / sh));
            applyHsb(s, h, alpha);
        });

        float hx = px + sw + 8, bw = 10;
        int[] stops = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
        // Six stacked segments between seven stops, 16 px each when sh is 96. Each one overlaps
        // the next by 0.5 px.
        float seg = sh / 6;
        for (int i = 0; i < 6; i++)
            Render2D.gradientV(ms, hx, py + i * seg, bw, seg + 0.5f, 0,
                    ColorUtil.mulAlpha(stops[i], a), ColorUtil.mulAlpha(stops[i + 1], a));
        Render2D.outline(ms, hx, py, bw, sh, 2, 1, ColorUtil.withAlpha(0x000000, (int) (60 * a)));
        // The hue marker's y is H times the bar height.
        float hy = py + h[0] * sh;
        Render2D.rect(ms, hx - 2, hy - 2, bw + 4, 4, 2, ColorUtil.withAlpha(0xFFFFFF, (int) (255 * a)));
        Render2D.outline(ms, hx - 2, hy - 2, bw + 4, 4, 2, 1, ColorUtil.withAlpha(0x000000, (int) (90 * a)));
        dragRegion(hx - 2, py, bw + 4, sh, "hue#" + System.identityHashCode(s), (mmx, mmy) -> {
            // Hue grows downward, so 48 px down a 96 px bar gives 0.5. It is capped just below 1.
            h[0] = Math.max(0, Math.min(0.9999f, (mmy - py) / sh));
            applyHsb(s, h, alpha);
        });

        float ax = hx + bw + 8;
        // A checkerboard behind an opaque-to-transparent gradient shows the current alpha.
        Render2D.checker(ms, ax, py, bw, sh, 5);
        int opaque = ColorUtil.withAlpha(s.color(), 255);
        Render2D.gradientV(ms, ax, py, bw, sh, 5,
                ColorUtil.mulAlpha(opaque, a), ColorUtil.withAlpha(opaque, 0));
        // Full alpha sits at the top. Alpha 128 is about 47.8 px down.
        float ay = py + (1 - alpha / 255f) * sh;
        Render2D.rect(ms, ax - 2, ay - 2, bw + 4, 4, 2, ColorUtil.withAlpha(0xFFFFFF, (int) (255 * a)));
        Render2D.outline(ms, ax - 2, ay - 2, bw + 4, 4, 2, 1, ColorUtil.withAlpha(0x000000, (int) (90 * a)));
        dragRegion(ax - 2, py, bw + 4, sh, "alpha#" + System.identityHashCode(s), (mmx, mmy) -> {
            // Top gives 255 and bottom gives 0. At 24 px of 96, round(0.75 * 255) = 191.
            int na = Math.round((1 - Math.max(0, Math.min(1, (mmy - py) / sh))) * 255);
            s.set(ColorUtil.withAlpha(s.get(), na));
            // If the setting is still synced, a second set applies the new alpha to color() as
            // well.
            if (s.synced()) s.set(ColorUtil.withAlpha(s.color(), na));
        });

        // right column: readouts + pipette + sync
        float ix = ax + bw + 16, iw = x + w - 8 - ix;
        // The readout column starts 16 px right of the alpha bar and ends 8 px inside the picker.
        TTFont mono = Fonts.mono(8f), lab = Fonts.semibold(6.5f);
        lab.draw(ms, "HEX", ix, py + 2, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, a));
        // Unlike the row, this readout includes alpha in the hex.
        mono.draw(ms, ColorUtil.toHex(s.color(), true), ix, py + 12, ColorUtil.mulAlpha(ThemeManager.TEXT, a));
        lab.draw(ms, "RGBA", ix, py + 28, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, a));
        int c = s.color();
        Fonts.mono(6.5f).draw(ms,
                ColorUtil.red(c) + "  " + ColorUtil.green(c) + "  " + ColorUtil.blue(c) + "  " + ColorUtil.alpha(c),
                ix, py + 38, ColorUtil.mulAlpha(ThemeManager.TEXT_DIM, a));

        // pipette button
        float by = py + sh - 44;
        // The pipette button sits 44 px above the field's bottom, and the sync button 24 px below
        // it.
        boolean pActive = pipette == s;
        float pHover = anim("pip#" + System.identityHashCode(s), hovered(ix, by, iw, 20) ? 1 : 0, 14);
        Render2D.rect(ms, ix, by, iw, 20, 6, pActive ? ColorUtil.mulAlpha(ThemeManager.primary(), a)
                : ColorUtil.withAlpha(0xFFFFFF, (int) ((14 + 10 * pHover) * a)));
        pipetteIcon(ms, ix + 12, by + 10, ColorUtil.mulAlpha(pActive ? ThemeManager.onAccent() : ThemeManager.TEXT, a));
        Fonts.semibold(7f).drawV(ms, pActive ? "Кликните по экрану" : "Пипетка", ix + 22, by + 10,
                ColorUtil.mulAlpha(pActive ? ThemeManager.onAccent() : ThemeManager.TEXT, a));
        // Toggles pipette mode for this setting. Once set, draw samples every frame and preClick
        // consumes the next click.
        region(ix, by, iw, 20, "pipBtn#" + System.identityHashCode(s), b -> pipette = pipette == s ? null : s);

        // sync button
        float sy2 = by + 24;
        float synced = anim("sync#" + System.identityHashCode(s), s.synced() ? 1 : 0, 14);
        float sHover = anim("synch#" + System.identityHashCode(s), hovered(ix, sy2, iw, 20) ? 1 : 0, 14);
        Render2D.rect(ms, ix, sy2, iw, 20, 6, ColorUtil.withAlpha(0xFFFFFF, (int) ((14 + 10 * sHover) * a)));
        if (synced > 0.01f)
            Render2D.gradientH(ms, ix, sy2, iw, 20, 6,
                    ColorUtil.withAlpha(ThemeManager.primary(), (int) (200 * synced * a)),
                    ColorUtil.withAlpha(ThemeManager.secondary(), (int) (200 * synced * a)));
        Fonts.semibold(7f).drawCentered(ms, "Синхр. с темой", ix + iw / 2f, sy2 + 10,
                ColorUtil.mulAlpha(ColorUtil.lerp(ThemeManager.TEXT, ThemeManager.onAccent(), synced), a));
        region(ix, sy2, iw, 20, "syncBtn#" + System.identityHashCode(s), b -> {
            // Sync is flipped, and the cached HSB is dropped so the picker rereads the colour.
            s.setSynced(!s.synced());
            hsbCache.remove(s);
            ConfigManager.save();
        });
    }

    // ----------------------------------------------------------------- themes

    private float themes(class_332 ctx, float x, float y, float w, float e) {
        // Draws the theme card grid and then the interface settings panel. Returns the bottom y so
        // content() can measure the height.
        class_4587 ms = ctx.method_51448();
        Fonts.semibold(7f).draw(ms, "ПАЛИТРА", x, y, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
        y += 14;
        int cols = 3;
        // Three columns separated by 8 px. With w 384 each card is (384 - 16) / 3, about 122.7 px
        // wide.
        float gap = 8, cw = (w - gap * (cols - 1)) / cols, ch = 72;
        for (int i = 0; i < Theme.ALL.length; i++) {
            Theme t = Theme.ALL[i];
            // Grid position comes from the index: i % 3 picks the column and i / 3 the row.
            float cx = x + (i % cols) * (cw + gap), cy = y + (i / cols) * (ch + gap);
            // Selection is compared by reference with the active theme.
            boolean sel = ThemeManager.get() == t;
            float hv = anim("theme#" + i, hovered(cx, cy, cw, ch) ? 1 : 0, 14);
            float s = anim("themeSel#" + i, sel ? 1 : 0, 12);
            Render2D.rect(ms, cx, cy, cw, ch, 10, ColorUtil.withAlpha(0xFFFFFF, (int) ((11 + 7 * hv) * e)));
            if (s > 0.01f)
                Render2D.glow(ms, cx, cy, cw, ch, 10, 10,
                        ColorUtil.withAlpha(t.primary(), (int) (60 * s * e)),
                        ColorUtil.withAlpha(t.secondary(), (int) (60 * s * e)));
            Render2D.outline(ms, cx, cy, cw, ch, 10, 1 + s,
                    ColorUtil.lerp(ColorUtil.withAlpha(0xFFFFFF, (int) (14 * e)), ColorUtil.mulAlpha(t.primary(), e), s));
            Render2D.gradientH(ms, cx + 8, cy + 8, cw - 16, 32, 7,
                    ColorUtil.mulAlpha(t.primary(), e), ColorUtil.mulAlpha(t.secondary(), e));
            Render2D.outline(ms, cx + 8, cy + 8, cw - 16, 32, 7, 1, ColorUtil.withAlpha(0xFFFFFF, (int) (30 * e)));
            Fonts.semibold(8f).drawV(ms, t.name(), cx + 10, cy + 54, ColorUtil.mulAlpha(ThemeManager.TEXT, e));
            Fonts.mono(6f).drawV(ms, ColorUtil.toHex(t.primary(), false) + " → " + ColorUtil.toHex(t.secondary(), false),
                    cx + 10, cy + 64, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
            if (s > 0.01f) {
                float kx = cx + cw - 18, ky = cy + 18;
                Render2D.circle(ms, kx, ky, 7.5f * s, ColorUtil.withAlpha(0x000000, (int) (70 * e)));
                Render2D.circle(ms, kx, ky, 6 * s, ColorUtil.mulAlpha(t.primary(), e));
                check(ms, kx, ky, ColorUtil.mulAlpha(t.onAccent(), s * e));
            }
            // Clicking a card activates that theme and saves.
            region(cx, cy, cw, ch, "themeBtn#" + i, b -> {
                ThemeManager.set(t);
                ConfigManager.save();
            });
        }
        // Advances by two card rows plus a margin, 2 * (72 + 8) + 8 = 168, before the next
        // heading.
        y += 2 * (ch + gap) + 8;

        // settings panel
        Fonts.semibold(7f).draw(ms, "ИНТЕРФЕЙС", x, y, ColorUtil.mulAlpha(ThemeManager.TEXT_MUTED, e));
        y += 14;
        // Panel height is the settings height plus 12, for 8 px above the rows and the remaining
        // margin below.
        float sh = settingsHeight(Settings.INSTANCE.settings(), w - 32) + 12;
        Render2D.rect(ms, x, y, w, sh, 10, ColorUtil.withAlpha(0xFFFFFF, (int) (11 * e)));
        Render2D.outline(ms, x, y, w, sh, 10, 1, ColorUtil.withAlpha(0xFFFFFF, (int) (12 * e)));
        // The interface settings fade with e, like the rest of the window.
        settings(ctx, Settings.INSTANCE.settings(), x + 16, y + 8, w - 32, e);
        return y + sh;
    }

    // ------------------------------------------------------------------ icons

    private static void searchIcon(class_4587 ms, float cx, float cy, int c) {
        // A magnifier: a ring plus a short diagonal handle.
        Render2D.arc(ms, cx - 1, cy - 1, 3.2f, 1.3f, 1, c);
        Render2D.line(ms, cx + 1.6f, cy + 1.6f, cx + 4, cy + 4, 1.4f, c);
    }

    private static void chevron(class_4587 ms, float cx, float cy, int c) {
        // A right-pointing chevron from two line segments.
        Render2D.line(ms, cx - 1.5f, cy - 3f, cx + 1.5f, cy, 1.3f, c);
        Render2D.line(ms, cx + 1.5f, cy, cx - 1.5f, cy + 3f, 1.3f, c);
    }

    private static void check(class_4587 ms, float cx, float cy, int c) {
        // A check mark from two segments, drawn on the selected theme card.
        Render2D.line(ms, cx - 2.6f, cy, cx - 0.8f, cy + 1.9f, 1.4f, c);
        Render2D.line(ms, cx - 0.8f, cy + 1.9f, cx + 2.8f, cy - 2.0f, 1.4f, c);
    }

    private static void pipetteIcon(class_4587 ms, float cx, float cy, int c) {
        // A pipette: a diagonal stem with a bulb at the top and a tip dot at the bottom.
        Render2D.line(ms, cx - 3.5f, cy + 3.5f, cx + 1.5f, cy - 1.5f, 1.4f, c);
        Render2D.circle(ms, cx + 2.6f, cy - 2.6f, 2f, c);
        Render2D.circle(ms, cx - 3.8f, cy + 3.8f, 0.9f, c);
    }

    private static void tabIcon(class_4587 ms, int i, float cx, float cy, int c) {
        // Cases follow the TABS order. The default case covers index 5.
        switch (i) {
            case 0 -> { // Combat — crosshair
                Render2D.arc(ms, cx, cy, 4.2f, 1.3f, 1, c);
                Render2D.rect(ms, cx - 0.65f, cy - 7, 1.3f, 3, 0.65f, c);
                Render2D.rect(ms, cx - 0.65f, cy + 4, 1.3f, 3, 0.65f, c);
                Render2D.rect(ms, cx - 7, cy - 0.65f, 3, 1.3f, 0.65f, c);
                Render2D.rect(ms, cx + 4, cy - 0.65f, 3, 1.3f, 0.65f, c);
                Render2D.circle(ms, cx, cy, 1.1f, c);
            }
            case 1 -> { // Visuals — diamond + spark
                // Push, translate and rotate 45 degrees so the square is drawn as a diamond
                // centred on the icon. The pop comes before the spark dot so that dot stays
                // unrotated.
                ms.method_22903();
                ms.method_46416(cx, cy, 0);
                ms.method_22907(class_7833.field_40718.rotationDegrees(45));
                Render2D.rect(ms, -3.2f, -3.2f, 6.4f, 6.4f, 1.2f, c);
                ms.method_22909();
                Render2D.circle(ms, cx + 5, cy - 5, 1.3f, c);
            }
            case 2 -> { // HUD — layout
                Render2D.rect(ms, cx - 6, cy - 6, 5, 5, 1.5f, c);
                Render2D.rect(ms, cx + 1, cy - 6, 5, 5, 1.5f, c);
                Render2D.rect(ms, cx - 6, cy + 1, 5, 5, 1.5f, c);
                Render2D.outline(ms, cx + 1, cy + 1, 5, 5, 1.5f, 1.2f, c);
            }
            case 3 -> { // World — globe
                Render2D.arc(ms, cx, cy, 5.2f, 1.3f, 1, c);
                Render2D.rect(ms, cx - 5.2f, cy - 0.6f, 10.4f, 1.2f, 0.6f, c);
                Render2D.rect(ms, cx - 0.6f, cy - 5.2f, 1.2f, 10.4f, 0.6f, c);
            }
            case 4 -> { // Themes — palette dots
                Render2D.circle(ms, cx - 3, cy - 2.5f, 2.4f, c);
                Render2D.circle(ms, cx + 3, cy - 2.5f, 2.4f, c);
                Render2D.circle(ms, cx, cy + 3, 2.4f, c);
            }
            default -> { // HUD Editor — cursor-arrows
                Render2D.rect(ms, cx - 0.65f, cy - 6, 1.3f, 12, 0.65f, c);
                Render2D.rect(ms, cx - 6, cy - 0.65f, 12, 1.3f, 0.65f, c);
                Render2D.line(ms, cx - 2, cy - 4, cx, cy - 6, 1.3f, c);
                Render2D.line(ms, cx + 2, cy - 4, cx, cy - 6, 1.3f, c);
                Render2D.line(ms, cx - 2, cy + 4, cx, cy + 6, 1.3f, c);
                Render2D.line(ms, cx + 2, cy + 4, cx, cy + 6, 1.3f, c);
            }
        }
    }

    // ---------------------------------------------------------------- pipette

    private void samplePipette() {
        // Reads one pixel under the cursor from the framebuffer and stores it as an opaque colour.
        class_310 mc = class_310.method_1551();
        // The mouse position, in scaled units, is multiplied by scale and this factor to get
        // framebuffer pixels. mouseX 100 at scale 1.25 and factor 2 gives px 250.
        double guiScale = mc.method_22683().method_4495();
        int px = (int) (mouseX * scale * guiScale);
        // glReadPixels counts rows from the bottom, so the row is flipped against field_1481.
        int py = mc.method_1522().field_1481 - 1 - (int) (mouseY * scale * guiScale);
        ByteBuffer buf = BufferUtils.createByteBuffer(4);
        // Negative coordinates are clamped to 0. One pixel gives four RGBA bytes.
        GL11.glReadPixels(Math.max(0, px), Math.max(0, py), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        // Masking with 0xFF turns the signed bytes into 0..255, and alpha is forced to 255.
        pipetteColor = ColorUtil.argb(255, buf.get(0) & 0xFF, buf.get(1) & 0xFF, buf.get(2) & 0xFF);
    }

    private void pipetteCursor(class_4587 ms) {
        // The preview is drawn 14 px below and right of the cursor, so the sampled pixel isn't
        // covered.
        float x = mouseX + 14, y = mouseY + 14;
        Render2D.shadow(ms, x, y, 28, 28, 14, 8, 0x80000000);
        Render2D.circle(ms, x + 14, y + 14, 14, 0xFFFFFFFF);
        Render2D.circle(ms, x + 14, y + 14, 12, pipetteColor);
        Fonts.mono(6.5f).drawShadow(ms, ColorUtil.toHex(pipetteColor, false), x + 32, y + 10, 0xFFFFFFFF);
    }

    // ------------------------------------------------------------------ input

    @Override
    protected float uiScale() {
        // At most 1.25 (less at high GUI scales), shrunk to fit the window, never below 0.35.
        double ws = class_310.method_1551().method_22683().method_4495();
        // At factor 2 the target is 1.0, and at 4 it is 0.5.
        float target = (float) Math.min(1.25, 2.0 / ws);
        // Fit ratio of the screen size, less a 16 px margin, to the window size. A 600 x 400
        // screen gives min(584/576, 384/368), about 1.01.
        float fit = Math.min((field_22789 - 16) / W, (field_22790 - 16) / H);
        return Math.max(0.35f, Math.min(target, fit));
    }

    @Override
    protected boolean preClick(float mx, float my, int button) {
        // During pipette mode any click ends the mode. Only a left click applies the sampled
        // colour, keeping the old alpha, unsyncing, clearing the cache and saving. Returning true
        // stops the click from reaching anything else.
        if (pipette != null) {
            if (button == 0) {
                pipette.setSynced(false);
                pipette.set(ColorUtil.withAlpha(pipetteColor, ColorUtil.alpha(pipette.get())));
                hsbCache.remove(pipette);
                ConfigManager.save();
            }
            pipette = null;
            return true;
        }
        // Any other click first commits a pending numeric edit and unfocuses search. A click on
        // the search field refocuses it through its region handler.
        if (editing != null) commitEdit();
        searchFocused = false;

        // drag the window by its content header
        if (button == 0 && mx >= winX + SIDEBAR && mx < winX + W - 220 && my >= winY && my < winY + 48) {
            // The grab zone is the top 48 px of the content pane, from the sidebar edge to 220 px
            // before the window's right edge, where the presets sit. With winX 112 that is x in
            // [272, 468).
            draggingWindow = true;
            dragOffX = mx - winX;
            dragOffY = my - winY;
            return true;
        }
        return false;
    }

    private boolean draggingWindow;

    @Override
    protected boolean preDrag(float mx, float my) {
        // Moves the window to keep the grab offset. Clamping to the screen happens on the next
        // draw.
        if (!draggingWindow) return false;
        winX = mx - dragOffX;
        winY = my - dragOffY;
        return true;
    }

    @Override
    protected void onRelease() {
        // Any release ends a window drag.
        draggingWindow = false;
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // Same slot choice as content(), so wheel input scrolls whatever is shown.
        int key = search.isEmpty() ? tab : 0;
        // 28 units per wheel step. A positive vertical value decreases the offset, and content()
        // clamps it next frame.
        scroll[key] -= (float) vertical * 28;
        return true;
    }

    private void commitEdit() {
        // Only called with editing set. A comma is accepted as the decimal separator, so "2,5"
        // becomes 2.5.
        try {
            editing.set(Double.parseDouble(editText.replace(',', '.').trim()));
            ConfigManager.save();
        } catch (NumberFormatException ignored) {
        }
        // Editing ends even if parsing failed, and in that case the setting keeps its old value.
        editing = null;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While typing, every key is consumed here. Enter commits, Escape discards, Backspace
        // deletes one character, and characters arrive through method_25400.
        if (editing != null) {
            switch (key) {
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> commitEdit();
                case GLFW.GLFW_KEY_ESCAPE -> editing = null;
                case GLFW.GLFW_KEY_BACKSPACE -> {
                    if (!editText.isEmpty()) editText = editText.substring(0, editText.length() - 1);
                }
                default -> {
                }
            }
            return true;
        }
        // Ctrl+F focuses search from anywhere.
        if (key == GLFW.GLFW_KEY_F && (mods & GLFW.GLFW_MOD_CONTROL) != 0) {
            searchFocused = true;
            return true;
        }
        // Search keys count while the field is focused or still holds text. Ctrl+Backspace clears
        // everything.
        if (searchFocused || !search.isEmpty()) {
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                if (!search.isEmpty())
                    search = (mods & GLFW.GLFW_MOD_CONTROL) != 0 ? "" : search.substring(0, search.length() - 1);
                return true;
            }
            // Escape clears the search first, so only a second Escape closes the window.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                search = "";
                searchFocused = false;
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
        }
        // Escape or the bound GUI key starts the close fade.
        if (key == GLFW.GLFW_KEY_ESCAPE || TallaDex.GUI_KEY.method_1417(key, scan)) {
            method_25419();
            return true;
        }
        // Every other key is consumed as well.
        return true;
    }

    @Override
    public boolean method_25400(char chr, int mods) {
        // While typing, only digits, '.', ',' and '-' are accepted, up to 10 characters. Other
        // characters are swallowed.
        if (editing != null) {
            if (Character.isDigit(chr) || chr == '.' || chr == ',' || chr == '-')
                if (editText.length() < 10) editText += chr;
            return true;
        }
        if (Character.isISOControl(chr)) return false;
        // A space doesn't start a search. Any other printable character focuses the field and is
        // appended, up to 24 characters.
        if (!searchFocused && chr == ' ') return false;
        searchFocused = true;
        if (search.length() < 24) search += chr;
        return true;
    }

    @Override
    public void method_25419() {
        // Only starts the fade. The actual screen switch comes from draw once the fade reaches
        // 0.02.
        if (closing) return;
        closing = true;
        // A pending numeric edit is committed before the final save, so typed values aren't lost.
        if (editing != null) commitEdit();
        ConfigManager.save();
    }

    private void finishClose() {
        // Hands control back to the stored parent, which is null when the no-arg constructor was
        // used.
        class_310.method_1551().method_1507(parent);
    }
}
