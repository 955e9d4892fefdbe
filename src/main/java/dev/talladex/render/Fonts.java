package dev.talladex.render;

import it.unimi.dsi.fastutil.floats.Float2ObjectOpenHashMap;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

/**
 * The mod's four text styles, each a {@link TTFont} on one of the JDK's logical fonts, so no font
 * file ships with the mod and Cyrillic comes from whatever the system maps the logical font to.
 * One atlas font is kept per style and size.
 */
public final class Fonts {
    private Fonts() {}

    // The base size is irrelevant: TTFont derives the pixel size it rasterises at.
    private static final Font SANS = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final Font SANS_SEMIBOLD = SANS.deriveFont(Map.of(TextAttribute.WEIGHT, TextAttribute.WEIGHT_DEMIBOLD));
    private static final Font SANS_BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 12);
    private static final Font MONO = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    private static final Float2ObjectOpenHashMap<TTFont> REGULAR = new Float2ObjectOpenHashMap<>();
    private static final Float2ObjectOpenHashMap<TTFont> SEMIBOLD = new Float2ObjectOpenHashMap<>();
    private static final Float2ObjectOpenHashMap<TTFont> BOLD = new Float2ObjectOpenHashMap<>();
    private static final Float2ObjectOpenHashMap<TTFont> MONOSPACED = new Float2ObjectOpenHashMap<>();

    public static TTFont regular(float size) { return get(REGULAR, SANS, size); }
    public static TTFont semibold(float size) { return get(SEMIBOLD, SANS_SEMIBOLD, size); }
    public static TTFont bold(float size) { return get(BOLD, SANS_BOLD, size); }
    public static TTFont mono(float size) { return get(MONOSPACED, MONO, size); }

    /** The cached font of this style and size; the first request creates it (its atlas is built on first use). */
    private static TTFont get(Float2ObjectOpenHashMap<TTFont> cache, Font base, float size) {
        TTFont f = cache.get(size);
        if (f == null) {
            f = new TTFont(base, size);
            cache.put(size, f);
        }
        return f;
    }
}
