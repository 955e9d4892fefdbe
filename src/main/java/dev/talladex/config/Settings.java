/*
 * Holds the global interface settings on a single Module instance, built through the inherited
 * bool and num helpers. ConfigManager saves and loads its settings under "interface". The static
 * accessors read INSTANCE, so callers need no reference, and a few of them convert stored values
 * into the units their users need.
 */
package dev.talladex.config;

import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.NumberSetting;

/**
 * Global interface settings that aren't tied to one module: glass blur,
 * grain, world bloom, animation speed and glass tint. Stored under
 * "interface" in the config file.
 */
public final class Settings extends Module {
    public static final Settings INSTANCE = new Settings();

    public final BoolSetting blur = bool("Glass Blur", true);
    public final NumberSetting blurStrength = num("Blur Strength", 3, 1, 5, 1);
    public final NumberSetting blurRadius = num("Blur Radius", 2.5, 1, 5, 0.1);
    public final NumberSetting grain = num("Grain", 2.5, 0, 8, 0.5, "%");

    public final BoolSetting bloom = bool("World Bloom", true);
    public final NumberSetting bloomStrength = num("Bloom Strength", 1.1, 0.2, 2.5, 0.05);
    public final NumberSetting animSpeed = num("Animation Speed", 1.0, 0.5, 2.0, 0.05, "x");
    public final NumberSetting guiOpacity = num("Glass Tint", 72, 30, 95, 1, "%");

    private Settings() {
        // The config key "interface" is a literal in ConfigManager and is not derived from the
        // name passed here.
        super("Interface", "Глобальные параметры интерфейса и пост-обработки", Category.HUD);
    }

    public static boolean blurEnabled() { return INSTANCE.blur.on(); }
    /**
     * Returns the Blur Strength value through i(), which gives the count as an int.
     */
    public static int blurPasses() { return INSTANCE.blurStrength.i(); }
    public static float blurOffset() { return INSTANCE.blurRadius.f(); }
    /**
     * Converts the percentage to a fraction; the default 2.5 gives 0.025.
     */
    public static float grain() { return INSTANCE.grain.f() / 100f; }
    public static boolean bloomEnabled() { return INSTANCE.bloom.on(); }
    public static float bloomStrength() { return INSTANCE.bloomStrength.f(); }
    public static float anim() { return INSTANCE.animSpeed.f(); }
    /** 0..255 alpha for glass-tinted fills. */
    public static int glassAlpha() { return Math.round(INSTANCE.guiOpacity.f() * 2.55f); }
}
