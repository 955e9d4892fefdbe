/*
 * Tests the rules of the settings types: a NumberSetting clamps, snaps and formats its value, a
 * ModeSetting takes only one of its modes, a BoolSetting toggles, ConfigManager.load skips values
 * of the wrong type, and ColorUtil converts hex and blends colours. The settings are shared
 * singletons, so each test sets changed values back at its end.
 */
package dev.talladex.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.talladex.TestClient;
import dev.talladex.config.ConfigManager;
import dev.talladex.config.Settings;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.util.ColorUtil;

import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingRulesTest {
    @BeforeAll
    static void start() {
        TestClient.start();
    }

    @SuppressWarnings("unchecked")
    static <S extends Setting<?>> S setting(Module m, String name) {
        // Looks up a setting by its exact name. orElseThrow fails the test with
        // NoSuchElementException when no setting has that name.
        return (S) m.settings().stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void aNumberIsClampedToItsRangeSnappedToItsStepAndShownAtItsPrecision() {
        NumberSetting strength = Settings.INSTANCE.bloomStrength; // 0.2..2.5, step 0.05
        // 1.12 snaps to the nearest 0.05 step, 1.10, and 1.13 snaps to 1.15. Values outside 0.2 to
        // 2.5 clamp to the nearer end.
        strength.set(1.12);
        assertEquals(1.1, strength.get());
        assertEquals("1.10", strength.display());
        strength.set(1.13);
        assertEquals(1.15, strength.get());
        strength.set(99.0);
        assertEquals(2.5, strength.get());
        strength.set(-3.0);
        assertEquals(0.2, strength.get());
        strength.set(1.1);

        Settings.INSTANCE.grain.set(3.3); // 0..8, step 0.5, "%"
        // The number of decimals shown follows the step: 0.05 gives two, 0.5 gives one and 1 gives
        // none. So 3.3 snaps to 3.5 and shows as "3.5%", and 72.4 shows as "72%".
        assertEquals("3.5%", Settings.INSTANCE.grain.display());
        Settings.INSTANCE.guiOpacity.set(72.4); // 30..95, step 1, "%"
        assertEquals("72%", Settings.INSTANCE.guiOpacity.display());
        Settings.INSTANCE.grain.set(2.5);
    }

    @Test
    void aModeTakesOnlyOneOfItsModesAndABoolToggles() {
        ModeSetting style = setting(ModuleManager.get(TargetEsp.class), "Style");
        style.set("Aura");
        // "Laser" and null are not modes, so each set is ignored and Aura, the fourth mode with
        // index 3, stays.
        style.set("Laser");
        style.set(null);
        assertEquals("Aura", style.get());
        assertEquals(3, style.index());
        style.set("Ghost Orbs");

        boolean blur = Settings.INSTANCE.blur.on();
        // Toggling twice puts the shared blur value back as it was.
        Settings.INSTANCE.blur.toggle();
        assertEquals(!blur, Settings.INSTANCE.blur.on());
        Settings.INSTANCE.blur.toggle();
    }

    @Test
    void loadingAValueOfTheWrongTypeLeavesTheSettingAsItWas() throws IOException {
        Module esp = ModuleManager.get(TargetEsp.class);
        ModeSetting style = setting(esp, "Style");
        NumberSetting radius = setting(esp, "Radius");
        ColorSetting color = setting(esp, "Color"), color2 = setting(esp, "Color 2");
        String styleBefore = style.get();
        double radiusBefore = radius.get();
        int colorBefore = color.get();
        boolean blurBefore = Settings.INSTANCE.blur.on();
        double grainBefore = Settings.INSTANCE.grain.get();

        // This overwrites the config file. Glass Blur, Grain, Style, Radius and Color have the
        // wrong type or form, while Blur Radius and the object form of Color 2 are valid and come
        // after some of the wrong ones.
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("talladex.json"), """
                {"interface": {"Glass Blur": "off", "Grain": "lots", "Blur Radius": 99},
                 "modules": {"TargetESP": {"settings":
                     {"Style": 2, "Radius": "wide", "Color": "#FF0000",
                      "Color 2": {"color": "#FF00FF00", "sync": false}}}}}
                """);
        ConfigManager.load();

        // values of the right type are read (a number clamped), also those after the wrong ones
        assertEquals(5.0, Settings.INSTANCE.blurRadius.get());
        assertEquals(0xFF00FF00, color2.get());
        assertEquals(blurBefore, Settings.INSTANCE.blur.on());
        assertEquals(grainBefore, Settings.INSTANCE.grain.get());
        assertEquals(styleBefore, style.get());
        assertEquals(radiusBefore, radius.get());
        assertEquals(colorBefore, color.get());
        Settings.INSTANCE.blurRadius.set(2.5);
    }

    @Test
    void hexRoundTripsAndLerpEndsAreTheColoursThemselves() {
        int c = 0x807C3AED;
        // With true the alpha is written as eight hex digits, and with false only RGB is written
        // as six.
        assertEquals("#807C3AED", ColorUtil.toHex(c, true));
        assertEquals(c, ColorUtil.fromHex(ColorUtil.toHex(c, true)));
        assertEquals("#7C3AED", ColorUtil.toHex(c, false));
        // Six digits are read as opaque, in either case and with or without "#". Five digits
        // throw.
        assertEquals(0xFF7C3AED, ColorUtil.fromHex("#7c3aed"));
        assertEquals(0xFF7C3AED, ColorUtil.fromHex("7C3AED"));
        assertThrows(NumberFormatException.class, () -> ColorUtil.fromHex("#7C3AE"));

        int a = 0x10203040, b = 0xF0E0D0C0;
        assertEquals(a, ColorUtil.lerp(a, b, 0f));
        assertEquals(b, ColorUtil.lerp(a, b, 1f));
        // t is clamped, so 3 gives b. Halfway from 0 to 255 is 127.5, which comes out as 0x80 in
        // every channel.
        assertEquals(b, ColorUtil.lerp(a, b, 3f));
        assertEquals(0x80808080, ColorUtil.lerp(0, 0xFFFFFFFF, 0.5f));
    }
}
