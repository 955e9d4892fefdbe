/*
 * Base type for feature modules: it keeps the display name, description, category, an enabled flag
 * and an ordered list of settings. Subclasses create their settings with the factory helpers in
 * field initializers, and each helper registers the setting and returns it so it can be stored in
 * a field. Turning a module on or off goes through setEnabled, which runs the onEnable/onDisable
 * callbacks only when the state really changes. The tick, frame, HUD, world and attack hooks do
 * nothing by default, and subclasses override only the ones they need.
 */
package dev.talladex.module;

import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.setting.Setting;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Базовый модуль. */
public abstract class Module {

    /**
     * Static, so every module and subclass shares the one value, resolved once when the class
     * initializes.
     */
    protected static final class_310 mc = class_310.method_1551();

    public final String name;
    public final String description;
    public final Category category;

    private boolean enabled;
    /**
     * This initializer runs before any subclass field initializer, so the helpers below can add to
     * it from subclass fields. Settings stay in the order the subclass declares them.
     */
    private final List<Setting<?>> settings = new ArrayList<>();

    protected Module(String name, String description, Category category) {
        this.name = name;
        this.description = description;
        this.category = category;
    }

    /** Регистрация настройки: возвращаемое значение сохраняется в поле модуля. */
    protected <S extends Setting<?>> S add(S setting) {
        settings.add(setting);
        return setting;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller change the module's own
     * settings.
     */
    public List<Setting<?>> settings() {
        return settings;
    }

    protected BoolSetting bool(String name, boolean def) {
        return add(new BoolSetting(name, def));
    }

    protected NumberSetting num(String name, double def, double min, double max, double step) {
        return add(new NumberSetting(name, def, min, max, step));
    }

    protected NumberSetting num(String name, double def, double min, double max, double step, String suffix) {
        return add(new NumberSetting(name, def, min, max, step, suffix));
    }

    protected ModeSetting mode(String name, String def, String... modes) {
        return add(new ModeSetting(name, def, modes));
    }

    protected ColorSetting color(String name, int def, boolean themed) {
        return add(new ColorSetting(name, def, themed));
    }

    protected ColorSetting color(String name, int def, boolean themed, boolean secondary) {
        return add(new ColorSetting(name, def, themed, secondary));
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Включение/выключение. Колбэки onEnable/onDisable вызываются только
     * при реальной смене состояния.
     */
    public void setEnabled(boolean value) {
        // A call with the current value returns here, so calling setEnabled(true) twice fires
        // onEnable only once.
        if (value == enabled) return;
        this.enabled = value;
        if (value) onEnable(); else onDisable();
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    protected void onEnable() {
    }

    protected void onDisable() {
    }

    public void onTick() {
    }

    public void onFrame() {
    }

    public void onHud(class_332 ctx, float tickDelta) {
    }

    public void onWorld(WorldRenderContext ctx) {
    }

    public void onAttack(class_1297 target) {
    }
}
