package dev.talladex.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.util.ColorUtil;

import it.unimi.dsi.fastutil.chars.Char2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * A TrueType font atlas for smooth vector text at any size. Glyphs are
 * rasterised once with Java2D (anti-aliased rendering) into a GPU texture;
 * {@link #draw} then emits textured quads in the standard position-tex-color format.
 */
public final class TTFont {
    /**
     * Only these characters get glyphs: printable ASCII, Latin-1 from 0xA0, Cyrillic U+0400–U+045F
     * and a few symbols. '?' is included because it is the fallback glyph.
     */
    private static final String CHARSET;
    static {
        StringBuilder sb = new StringBuilder();
        for (char c = 0x20; c < 0x7F; c++) sb.append(c);
        for (char c = 0xA0; c < 0x100; c++) sb.append(c);
        for (char c = 0x0400; c < 0x0460; c++) sb.append(c);
        sb.append("Ґґ–—‘’“”•…←↑→↓↔№∞≈±✓✕●−×");
        CHARSET = sb.toString();
    }

    /** Extra scale baked into every rasterised atlas, so the font stays crisp even when the
     *  GUI is magnified. Raise it for sharper text at high magnification (costs memory). */
    public static float renderScale = 1.0f;

    private final Font awtBase;
    private final float size;

    private int scale = -1;
    private class_2960 texId;
    private class_1043 texture;
    private Char2ObjectOpenHashMap<Glyph> glyphs = new Char2ObjectOpenHashMap<>();
    private Int2FloatOpenHashMap kerning = new Int2FloatOpenHashMap();
    private Font scaledFont;
    private FontRenderContext frc;
    private float ascent, descent, capHeight;

    private static int counter;

    /** One rasterised atlas for a given pixel scale, so it can be reused when the GUI scale flips back. */
    private record Atlas(int scale, class_2960 texId,
                         class_1043 texture,
                         Char2ObjectOpenHashMap<Glyph> glyphs, Int2FloatOpenHashMap kerning,
                         Font scaledFont, FontRenderContext frc, float ascent, float descent, float capHeight) {}

    /** Atlases already rasterised, keyed by pixel scale — re-entering a scale is instant, not a re-render. */
    private final it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap<Atlas> atlases = new it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap<>();

    public TTFont(Font awtFont, float size) {
        // Kerning must be on in the base font, because every derived scaled font inherits it and
        // kern() relies on the pair layout applying it.
        this.awtBase = awtFont.deriveFont(java.util.Map.of(java.awt.font.TextAttribute.KERNING, java.awt.font.TextAttribute.KERNING_ON));
        this.size = size;
    }

    /** The logical size this font was requested at (points, not pixels). */
    public float size() { return size; }

    private record Glyph(float u0, float v0, float u1, float v1,
                         float ox, float oy, float w, float h, float advance) {}

    private void ensure() {
        // Key the atlas by pixel scale (× renderScale for high-DPI smoothness). Entries are CACHED per
        // scale, so flipping the GUI scale back and forth never re-rasterises a glyph — only the first
        // time a scale is seen. Tiny epsilon so a float-equal scale still hits.
        double px = class_310.method_1551().method_22683().method_4495() * renderScale;
        // Maps the GUI scale to an integer atlas scale of at least 2. Values up to 0.05 above an
        // integer round down: 2.0 and 2.04 give 2, 2.5 gives 3, and 1.0 gives 2.
        int s = Math.max(2, (int) Math.ceil(px - 0.05));
        // The null check makes the first call build even though scale starts at -1.
        if (s == scale && texture != null) return;            // already on this atlas — hot path, one compare

        Atlas a = atlases.get(s);
        if (a == null) {
            // Must be set before build(), which reads scale for every size and offset.
            scale = s;
            build();                                          // first time at this scale: rasterise + upload
            // Snapshots the fields build() just filled. A later swap-in restores exactly this
            // state, including the kerning cache measured at this scale.
            atlases.put(s, new Atlas(s, texId, texture, glyphs, kerning, scaledFont, frc, ascent, descent, capHeight));
        } else {                                              // seen before: just swap in the cached GPU texture
            scale = a.scale;
            texId = a.texId; texture = a.texture;
            glyphs = a.glyphs; kerning = a.kerning; scaledFont = a.scaledFont; frc = a.frc;
            ascent = a.ascent; descent = a.descent; capHeight = a.capHeight;
        }
    }

    /** Rasterises the charset at {@code size * scale} pixels into a fresh atlas + GL texture. */
    private void build() {
        glyphs = new Char2ObjectOpenHashMap<>();
        kerning = new Int2FloatOpenHashMap();
        scaledFont = awtBase.deriveFont(size * scale);
        // Identity transform with anti-aliasing and fractional metrics. This matches the hints
        // used when painting, so measured bounds agree with painted pixels.
        frc = new FontRenderContext(null, true, true);

        java.awt.font.LineMetrics lm = scaledFont.getLineMetrics("Ag", frc);
        ascent = lm.getAscent() / scale;
        descent = lm.getDescent() / scale;
        // The visual bounds of "H" start above the baseline at a negative y, so negating gives the
        // cap height.
        capHeight = -(float) scaledFont.createGlyphVector(frc, "H").getVisualBounds().getY() / scale;

        // Atlas layout: measure each glyph's cell, lay cells out in rows that wrap at the atlas
        // width, then paint everything on one Graphics2D.
        final int pad = 2;
        // Wider atlas for large pixel sizes, e.g. size 9 at scale 4 is 36 px, so 1024.
        int atlasW = (size * scale) > 40 ? 2048 : 1024;

        int x = pad, y = pad, rowH = 0;
        int n = CHARSET.length();
        java.awt.font.GlyphVector[] gvs = new java.awt.font.GlyphVector[n];
        java.awt.Rectangle[] bounds = new java.awt.Rectangle[n];
        int[] px = new int[n], py = new int[n];
        for (int i = 0; i < n; i++) {
            char c = CHARSET.charAt(i);
            // Characters the font cannot display get no glyph entry. width() and draw() then
            // substitute '?'.
            if (!scaledFont.canDisplay(c)) continue;
            java.awt.font.GlyphVector gv = scaledFont.createGlyphVector(frc, String.valueOf(c));
            // The bounds are relative to the baseline origin, so b.y is negative for ink above the
            // baseline.
            java.awt.Rectangle b = gv.getPixelBounds(frc, 0, 0);
            gvs[i] = gv; bounds[i] = b;
            int w = Math.max(1, b.width) + pad * 2;
            int h = Math.max(1, b.height) + pad * 2;
            if (x + w > atlasW) { x = pad; y += rowH; rowH = 0; }
            px[i] = x; py[i] = y;
            x += w; rowH = Math.max(rowH, h);
        }
        // The height is fitted to the last row, so the atlas is never taller than its content plus
        // padding.
        int atlasH = y + rowH + pad;

        // Paint every glyph on one Graphics2D.
        java.awt.image.BufferedImage src = new java.awt.image.BufferedImage(atlasW, atlasH, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = src.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(java.awt.RenderingHints.KEY_STROKE_CONTROL, java.awt.RenderingHints.VALUE_STROKE_PURE);
        g.setColor(java.awt.Color.WHITE);

        for (int i = 0; i < n; i++) {
            if (gvs[i] == null) continue;
            java.awt.Rectangle b = bounds[i];
            // Shifts the glyph so its ink's top-left lands pad pixels inside its cell.
            g.drawGlyphVector(gvs[i], px[i] + pad - b.x, py[i] + pad - b.y);
        }
        g.dispose();   // flush — must happen before the backing image is read below

        // Record each glyph's atlas UVs, offsets, size and advance in logical units.
        for (int i = 0; i < n; i++) {
            if (gvs[i] == null) continue;
            java.awt.Rectangle b = bounds[i];
            float adv = gvs[i].getGlyphMetrics(0).getAdvanceX() / scale;
            // Cell size must match the layout loop above, or the UVs would cut into neighbouring
            // cells.
            float gw = Math.max(1, b.width) + pad * 2, gh = Math.max(1, b.height) + pad * 2;
            // Offsets are relative to the pen and baseline and include the padding. Dividing by
            // scale turns atlas pixels back into logical units.
            glyphs.put(CHARSET.charAt(i), new Glyph((float) px[i] / atlasW, (float) py[i] / atlasH, (px[i] + gw) / atlasW, (py[i] + gh) / atlasH,
                (float) (b.x - pad) / scale, (float) (b.y - pad) / scale, gw / scale, gh / scale, adv));
        }

        // The glyphs are painted white, so the ARGB value's top byte is the coverage mask.
        class_1011 img = new class_1011(class_1011.class_1012.field_4997, atlasW, atlasH, false);
        // The RGB is forced to white so the vertex color alone sets the tint and alpha scales the
        // coverage.
        for (int py2 = 0; py2 < atlasH; py2++)
            for (int px2 = 0; px2 < atlasW; px2++)
                img.method_4305(px2, py2, ((src.getRGB(px2, py2) >>> 24) << 24) | 0xFFFFFF);

        texture = new class_1043(img);
        texture.method_4527(true, false);
        // The counter is static, so every atlas of every font gets a distinct id and none replaces
        // another.
        texId = new class_2960("talladex", "font/atlas_" + (counter++));
        class_310.method_1551().method_1531().method_4616(texId, texture);
    }

    private float kern(char a, char b) {
        // Packs both chars into one int key, e.g. 'A' (0x41) and 'V' (0x56) give 0x00410056.
        int key = (a << 16) | b;
        if (kerning.containsKey(key)) return kerning.get(key);
        float k = 0f;
        Glyph ga = glyphs.get(a);
        if (ga != null && glyphs.containsKey(b)) {
            char[] pair = {a, b};
            java.awt.font.GlyphVector gv = scaledFont.layoutGlyphVector(frc, pair, 0, 2, java.awt.Font.LAYOUT_LEFT_TO_RIGHT);
            if (gv.getNumGlyphs() == 2) {
                // Kerning is the second glyph's laid-out x minus the first glyph's standalone
                // advance, in logical units. A result of 0 is cached too, so missing glyphs and
                // unlaid pairs are only tried once.
                k = (float) gv.getGlyphPosition(1).getX() / scale - ga.advance; // positive = extra gap, negative = tighten
            }
        }
        kerning.put(key, k);
        return k;
    }

    /** Removes §<code> formatting codes (they have no glyph entry and must not
     *  be measured or drawn). */
    private static String strip(String s) {
        // 0xA7 is '§'. Both it and the following code character are dropped; a trailing '§' is
        // simply removed.
        if (s.indexOf(0xA7) < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 0xA7) { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }

    public float width(String text) {
        ensure(); text = strip(text);
        // prev = 0 means no kerning is added before the first character.
        float w = 0; char prev = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Glyph gl = glyphs.get(c);
            if (gl == null) gl = glyphs.get('?');
            if (prev != 0) w += kern(prev, c);
            w += gl.advance;
            prev = c;
        }
        return w;
    }

    public float ascent() { ensure(); return ascent; }
    public float height() { ensure(); return ascent + descent; }
    public float capHeight() { ensure(); return capHeight; }

    /** Draws with the pen's anchor at top-left of the line box. */
    public float draw(class_4587 matrices, String text, float x, float y, int color) {
        ensure();
        // Near-invisible colors and empty text draw nothing and return x, so a caller's pen does
        // not move. This test runs before stripping.
        if (ColorUtil.alpha(color) < 3 || text.isEmpty()) return x;
        text = strip(text);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, texId);
        RenderSystem.setShaderColor(1, 1, 1, 1);

        Matrix4f m = matrices.method_23760().method_23761();
        class_287 buf = class_289.method_1348().method_1349();
        buf.method_1328(class_293.class_5596.field_27382, class_290.field_1575);

        float pen = x;
        // Glyph offsets are baseline-relative, and y is the line top.
        float base = y + ascent;
        char prev = 0;
        int r = ColorUtil.red(color), gg = ColorUtil.green(color), b = ColorUtil.blue(color), a = ColorUtil.alpha(color);

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Glyph gl = glyphs.get(c);
            if (gl == null) gl = glyphs.get('?');
            if (prev != 0) pen += kern(prev, c);
            // Spaces advance the pen but emit no quad.
            if (c != ' ') {
                float gx = pen + gl.ox, gy = base + gl.oy;
                float gr = gx + gl.w, gb = gy + gl.h;
                buf.method_22918(m, gx, gy, 0).method_22913(gl.u0, gl.v0).method_1336(r, gg, b, a).method_1344();
                buf.method_22918(m, gx, gb, 0).method_22913(gl.u0, gl.v1).method_1336(r, gg, b, a).method_1344();
                buf.method_22918(m, gr, gb, 0).method_22913(gl.u1, gl.v1).method_1336(r, gg, b, a).method_1344();
                buf.method_22918(m, gr, gy, 0).method_22913(gl.u1, gl.v0).method_1336(r, gg, b, a).method_1344();
            }
            pen += gl.advance;
            prev = c;
        }
        // Draw without depth testing, then restore the previous depth-test state.
        boolean wasDepth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        RenderSystem.disableDepthTest();
        class_286.method_43433(buf.method_1326());
        if (wasDepth) RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        // The pen after the last advance, so another draw can continue from it.
        return pen;
    }

    /** Subtle drop shadow behind text. */
    public float drawShadow(class_4587 matrices, String text, float x, float y, int color) {
        int a = ColorUtil.alpha(color);
        // Two fainter black passes at 22% and 28% of the text alpha, e.g. 255 gives 56 and 71.
        // Small alphas round below 3 and are skipped by draw().
        draw(matrices, text, x + 0.6f, y + 0.8f, ColorUtil.withAlpha(0x000000, (int) (a * .22f)));
        draw(matrices, text, x + 0.25f, y + 0.4f, ColorUtil.withAlpha(0x000000, (int) (a * .28f)));
        return draw(matrices, text, x, y, color);
    }

    /** Draws so the visual (cap-height) text is vertically centered at centerY. */
    public float drawV(class_4587 matrices, String text, float x, float centerY, int color) {
        // Refreshes ascent and capHeight before using them, since the GUI scale may have changed.
        ensure();
        float capTop = centerY - capHeight / 2f;
        // The cap top sits (ascent - capHeight) below the line top. With ascent 9, capHeight 7 and
        // centerY 20, capTop is 16.5 and lineTop is 14.5.
        float lineTop = capTop - (ascent - capHeight);
        return draw(matrices, text, x, lineTop, color);
    }

    public float drawVShadow(class_4587 matrices, String text, float x, float centerY, int color) {
        ensure();
        float capTop = centerY - capHeight / 2f;
        float lineTop = capTop - (ascent - capHeight);
        return drawShadow(matrices, text, x, lineTop, color);
    }

    public void drawCentered(class_4587 matrices, String text, float cx, float centerY, int color) {
        float w = width(text);
        drawV(matrices, text, cx - w / 2f, centerY, color);
    }

    public void drawCenteredShadow(class_4587 matrices, String text, float cx, float centerY, int color) {
        float w = width(text);
        drawVShadow(matrices, text, cx - w / 2f, centerY, color);
    }

    /** Truncates with ellipsis to fit maxWidth. */
    public String trim(String text, float maxWidth) {
        if (width(text) <= maxWidth) return text;
        String ell = "…";
        float ew = width(ell);
        // Tries the longest prefix first, measuring each candidate. If no prefix fits, only the
        // ellipsis is returned.
        for (int i = text.length() - 1; i > 0; i--) {
            String s = text.substring(0, i);
            if (width(s) + ew <= maxWidth) return s + ell;
        }
        return ell;
    }
}
