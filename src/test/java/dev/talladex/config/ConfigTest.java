/*
 * Checks that ConfigManager writes the client's state to talladex.json in the config directory and
 * restores it, and that Presets apply, recognise and persist module sets. Every test works on the
 * same static module, theme and settings state and on the same file, so each one first sets up the
 * values it asserts on. The ordered first test checks what TestClient.start() left behind. Under
 * OrderAnnotation ordering the tests without @Order run after it, in an order the code does not
 * fix.
 */
package dev.talladex.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.talladex.TestClient;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.modules.hud.Coords;
import dev.talladex.modules.world.Freelook;
import dev.talladex.modules.world.Trail;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.setting.Setting;
import dev.talladex.theme.Theme;
import dev.talladex.theme.ThemeManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    static Path file;

    @BeforeAll
    static void start() {
        TestClient.start();
        file = FabricLoader.getInstance().getConfigDir().resolve("talladex.json");
    }

    /**
     * Parses the whole file as one JSON object, so the call throws unless a valid save or a
     * hand-written valid object is on disk.
     */
    static JsonObject read() throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Finds the setting by exact name and casts it to whatever type the caller assigns. No match
     * throws NoSuchElementException, and a setting of another class fails with ClassCastException
     * at the assignment.
     */
    @SuppressWarnings("unchecked")
    static <S extends Setting<?>> S setting(Module m, String name) {
        return (S) m.settings().stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    /**
     * Names of the modules enabled right now, kept in a set so they compare with a preset's module
     * set regardless of order.
     */
    static Set<String> enabled() {
        return ModuleManager.all().stream().filter(Module::isEnabled).map(m -> m.name).collect(Collectors.toSet());
    }

    @Test
    @Order(1)
    void withNoFileTheStartAppliesBalancedAndWritesIt() throws IOException {
        // Runs first, so the state here is the one the start produced with no file present. The
        // file must hold each module's enabled flag exactly as it is live, and a module missing
        // from the file makes the lookup throw.
        assertEquals("Balanced", Presets.current());
        JsonObject modules = read().getAsJsonObject("modules");
        for (Module m : ModuleManager.all())
            assertEquals(m.isEnabled(), modules.getAsJsonObject(m.name).get("enabled").getAsBoolean(), m.name);
    }

    @Test
    void saveThenLoadBringsBackThemeInterfaceModulesSettingsAndHudPositions() {
        Theme theme = Theme.byName("Nordic Frost");
        Module esp = ModuleManager.get(TargetEsp.class), trail = ModuleManager.get(Trail.class);
        ModeSetting style = setting(esp, "Style");
        NumberSetting radius = setting(esp, "Radius");
        ColorSetting color = setting(esp, "Color");
        Coords coords = ModuleManager.get(Coords.class);

        ThemeManager.set(theme);
        Settings.INSTANCE.blur.set(false);
        Settings.INSTANCE.grain.set(6.5);
        esp.setEnabled(false);
        trail.setEnabled(true);
        style.set("Aura");
        radius.set(1.25);
        color.set(0x80123456);
        // The sync flag is saved along with the colour, so it is turned off here and back on below
        // to see it restored as well.
        color.setSynced(false);
        coords.fx = 0.25f;
        coords.fy = 0.5f;
        // The second block moves every saved value somewhere else, including the HUD position
        // through resetPos(). Each assertion after load() can therefore pass only if its value
        // came from the file.
        ConfigManager.save();

        ThemeManager.set(Theme.ALL[0]);
        Settings.INSTANCE.blur.set(true);
        Settings.INSTANCE.grain.set(0.0);
        esp.setEnabled(true);
        trail.setEnabled(false);
        style.set("Diamond");
        radius.set(0.5);
        color.set(0xFF000000);
        color.setSynced(true);
        coords.resetPos();
        ConfigManager.load();

        assertSame(theme, ThemeManager.get());
        assertFalse(Settings.blurEnabled());
        assertEquals(6.5, Settings.INSTANCE.grain.get());
        assertFalse(esp.isEnabled());
        assertTrue(trail.isEnabled());
        assertEquals("Aura", style.get());
        assertEquals(1.25, radius.get());
        assertEquals(0x80123456, color.get());
        assertFalse(color.synced());
        assertEquals(0.25f, coords.fx);
        assertEquals(0.5f, coords.fy);
    }

    @Test
    void aPendingPresetIsAppliedOnceAndDroppedFromTheFile() throws IOException {
        Presets.apply("PvP");
        ConfigManager.save();
        JsonObject root = read();
        // The key is added after a normal save, so apart from it the file is a valid config
        // holding PvP's module states.
        root.addProperty("pendingPreset", "Cinematic");
        Files.writeString(file, root.toString());

        // load() applies the pending preset and rewrites the file without the key. Applying
        // Minimal and loading again still gives Cinematic, so the key is used once and the file
        // now holds Cinematic's states.
        ConfigManager.load();
        assertEquals("Cinematic", Presets.current());
        assertFalse(read().has("pendingPreset"));
        Presets.apply("Minimal");
        ConfigManager.load();
        assertEquals("Cinematic", Presets.current());
    }

    @Test
    void aBrokenFileGivesBalancedAndIsLeftAsItWas() throws IOException {
        Presets.apply("Minimal");
        // The JSON starts validly and then ends inside an open object, so parsing must fail.
        byte[] broken = "{\"theme\": \"Amber Ember\", \"modules\": {\"Trail\": {".getBytes(StandardCharsets.UTF_8);
        Files.write(file, broken);

        // Starting from Minimal, a failed load must fall back to Balanced rather than keep the
        // live state, and it must not touch the file, whose bytes stay identical.
        ConfigManager.load();
        assertEquals("Balanced", Presets.current());
        assertArrayEquals(broken, Files.readAllBytes(file));
    }

    @Test
    void eachPresetTurnsOnExactlyItsModulesAndIsRecognised() {
        // The order of the names is checked here, not just their contents.
        assertEquals(List.of("Balanced", "PvP", "Minimal", "Cinematic"), Presets.names());
        for (String name : Presets.names()) {
            Presets.apply(name);
            // a module name that matches no module would be missing here
            assertEquals(Presets.ALL.get(name), enabled(), name);
            assertEquals(name, Presets.current());
        }
        Presets.apply("Balanced");
        assertTrue(ModuleManager.get(Freelook.class).isEnabled());

        // After Balanced, toggling Trail leaves a module set that matches no preset, so current()
        // must give null.
        ModuleManager.get(Trail.class).toggle();
        assertNull(Presets.current());
        Set<String> custom = enabled();
        // An unknown name must leave every module exactly as it was.
        Presets.apply("No Such Preset");
        assertEquals(custom, enabled());
    }
}
