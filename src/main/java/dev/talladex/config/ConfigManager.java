/*
 * Reads and writes one JSON file under the Fabric config directory. load covers three cases. With
 * no file, it applies the "Balanced" preset and saves at once so the file exists. With a file, it
 * applies the theme, interface settings and per-module state, leaving anything absent from the
 * file at its current value. On any exception, it applies "Balanced" without saving. save rebuilds
 * the whole document from live state, writes it to a temp file and moves it over the target. save
 * never writes pendingPreset, so a pending preset is applied once and then dropped from the file.
 */
package dev.talladex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.talladex.module.HudModule;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.setting.Setting;
import dev.talladex.theme.Theme;
import dev.talladex.theme.ThemeManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists the theme, interface settings, module enabled-state, setting values
 * and HUD positions to {@code talladex.json} in the config directory.
 * A top-level {@code pendingPreset}, if present, is applied after loading;
 * {@code modules} is keyed by module name.
 */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("talladex.json");

    private ConfigManager() {}

    public static void load() {
        if (!Files.exists(FILE)) {
            Presets.apply("Balanced");
            save();
            return;
        }
        try {
            // getAsJsonObject throws if the top-level value is not an object. That, like a read or
            // parse error, lands in the catch below.
            JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("theme"))
                ThemeManager.set(Theme.byName(root.get("theme").getAsString()));
            if (root.has("interface")) loadSettings(Settings.INSTANCE, root.getAsJsonObject("interface"));
            JsonObject mods = root.has("modules") ? root.getAsJsonObject("modules") : new JsonObject();
            for (Module m : ModuleManager.all()) {
                // Modules missing from the file keep their current state. File entries whose name
                // matches no module are ignored.
                if (!mods.has(m.name)) continue;
                JsonObject o = mods.getAsJsonObject(m.name);
                if (o.has("enabled")) m.setEnabled(o.get("enabled").getAsBoolean());
                if (o.has("settings")) loadSettings(m, o.getAsJsonObject("settings"));
                // Both x and y must be present; a file with only one of them leaves the position
                // unchanged.
                if (m instanceof HudModule h && o.has("x") && o.has("y")) {
                    h.fx = o.get("x").getAsFloat();
                    h.fy = o.get("y").getAsFloat();
                }
            }
            // Applied after the per-module enabled flags, so the preset's enabled states win.
            // Saving right away rewrites the file without this key.
            if (root.has("pendingPreset")) {
                Presets.apply(root.get("pendingPreset").getAsString());
                save();
            }
        } catch (Exception e) {
            // Values loaded before the failure stay applied, and "Balanced" then resets only the
            // enabled flags. The broken file is not overwritten here.
            System.err.println("[TallaDex] config load failed, using defaults: " + e);
            Presets.apply("Balanced");
        }
    }

    private static void loadSettings(Module m, JsonObject o) {
        // Only settings the module declares are looked at. Unknown keys in the JSON object are
        // ignored, and absent ones keep their value.
        for (Setting<?> s : m.settings()) if (o.has(s.name)) s.load(o.get(s.name));
    }

    private static JsonObject saveSettings(Module m) {
        JsonObject o = new JsonObject();
        // Every declared setting is written, keyed by its name. Two settings with the same name in
        // one module would share one key.
        for (Setting<?> s : m.settings()) o.add(s.name, s.save());
        return o;
    }

    public static void save() {
        try {
            JsonObject root = new JsonObject();
            root.addProperty("version", 1);
            root.addProperty("theme", ThemeManager.get().name());
            root.add("interface", saveSettings(Settings.INSTANCE));
            JsonObject mods = new JsonObject();
            for (Module m : ModuleManager.all()) {
                JsonObject o = new JsonObject();
                o.addProperty("enabled", m.isEnabled());
                o.add("settings", saveSettings(m));
                if (m instanceof HudModule h) {
                    o.addProperty("x", h.fx);
                    o.addProperty("y", h.fy);
                }
                mods.add(m.name, o);
            }
            root.add("modules", mods);
            Files.createDirectories(FILE.getParent());
            // write to a temp file then rename so a crash mid-write can never
            // leave a truncated talladex.json behind
            Path tmp = FILE.resolveSibling("talladex.json.tmp");
            Files.writeString(tmp, GSON.toJson(root), StandardCharsets.UTF_8);
            // The temp file is moved over the existing one. If writing or moving throws, the catch
            // prints the error and the previous talladex.json stays as it was.
            Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            System.err.println("[TallaDex] config save failed: " + e);
        }
    }
}
