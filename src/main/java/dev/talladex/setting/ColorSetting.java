package dev.talladex.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.talladex.theme.ThemeManager;
import dev.talladex.util.ColorUtil;

/** A color option. May be pinned (synced) to the active theme, in which case
 *  it follows the palette but keeps the alpha of the stored color. */
public class ColorSetting extends Setting<Integer> {

    private boolean sync;
    private final boolean secondaryStop;

    public ColorSetting(String name, int def, boolean syncWithTheme, boolean secondaryStop) {
        super(name, def);
        this.sync = syncWithTheme;
        this.secondaryStop = secondaryStop;
    }

    public ColorSetting(String name, int def, boolean syncWithTheme) {
        this(name, def, syncWithTheme, false);
    }

    public boolean synced() { return sync; }
    public void setSynced(boolean s) { this.sync = s; }

    /** The color actually used for rendering. */
    public int color() {
        if (!sync) return value;
        int base = secondaryStop ? ThemeManager.secondary() : ThemeManager.primary();
        return ColorUtil.withAlpha(base, ColorUtil.alpha(value));
    }

    @Override public JsonElement save() {
        JsonObject o = new JsonObject();
        o.addProperty("color", ColorUtil.toHex(value, true));
        o.addProperty("sync", sync);
        return o;
    }

    @Override public void load(JsonElement element) {
        if (element == null || !element.isJsonObject()) return;
        JsonObject o = element.getAsJsonObject();
        try {
            if (o.has("color")) value = ColorUtil.fromHex(o.get("color").getAsString());
        } catch (Exception ignored) {}
        if (o.has("sync")) sync = o.get("sync").getAsBoolean();
    }
}
