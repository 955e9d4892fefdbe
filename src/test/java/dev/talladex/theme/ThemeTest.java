/*
 * Opens the ClickGui, clicks the Amber Ember card and checks that the theme is chosen and written
 * to the config. It then checks that the palette passes through values between the old and new
 * colours and finally reaches them exactly. Last, it checks that synced colour settings take the
 * theme's colours while the crosshair's colour does not.
 */
package dev.talladex.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.talladex.TestClient;
import dev.talladex.gui.ClickGui;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.modules.hud.CrosshairPlus;
import dev.talladex.setting.ColorSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ThemeTest {
    @BeforeAll
    static void start() {
        TestClient.start();
    }

    static ColorSetting color(Module m, String name) {
        return (ColorSetting) m.settings().stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    static boolean between(int a, int b, int v) {
        // Holds only for v strictly between a and b, in either order, so equal ends never hold.
        return a < b ? a < v && v < b : b < v && v < a;
    }

    @Test
    void choosingAThemeInTheGuiSavesItAndFadesThePaletteToIt() throws Exception {
        Theme to = Theme.byName("Amber Ember");
        int from = ThemeManager.primary();
        ClickGui gui = ClickGui.debug(null, 4, null, null);
        TestClient.mc.method_1507(gui);
        TestClient.frames(1);
        // ClickGui.uiScale at 640x360 GUI pixels: the 576x368 window is fitted to 344 high
        float s = Math.min(1f, Math.min((640 - 16) / 576f, (360 - 16) / 368f));
        float wx = Math.round((640 / s - 576) / 2), wy = Math.round((360 / s - 368) / 2);
        // theme cards start at (wx + 176, wy + 70), 122.7 x 72 with gaps of 8; Amber Ember is
        // the first of the second row
        gui.method_25402((wx + 176 + 61) * s, (wy + 70 + 80 + 36) * s, 0);
        TestClient.mc.method_1507(null);

        assertSame(to, ThemeManager.get());
        String saved = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                .resolve("talladex.json"))).getAsJsonObject().get("theme").getAsString();
        assertEquals(to.name(), saved);

        Thread.sleep(50); // a frame of at least 50 ms: a fair step of the fade, far from its end
        TestClient.frames(1);
        int mid = ThemeManager.primary();
        // Only the blue, green and red channels (shifts 0, 8 and 16) are checked, not alpha.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(between(from >> shift & 255, to.primary() >> shift & 255, mid >> shift & 255),
                    Integer.toHexString(mid));

        // Frames run until both colours reach the theme or 5 seconds of animation time pass. The
        // asserts below report which case happened.
        for (double t = 0; t < 5 && (ThemeManager.primary() != to.primary() || ThemeManager.secondary() != to.secondary()); t += Anim.dt())
            TestClient.frames(1);
        assertEquals(to.primary(), ThemeManager.primary());
        assertEquals(to.secondary(), ThemeManager.secondary());

        ColorSetting espColor = color(ModuleManager.get(TargetEsp.class), "Color");
        ColorSetting espColor2 = color(ModuleManager.get(TargetEsp.class), "Color 2");
        ColorSetting crosshair = color(ModuleManager.get(CrosshairPlus.class), "Color");
        // The synced Color keeps only its own alpha, 0x40, on the theme's primary colour. Color 2
        // does the same with the secondary colour.
        espColor.set(0x40FFFFFF);
        assertEquals(ColorUtil.withAlpha(to.primary(), 0x40), espColor.color());
        assertEquals(ColorUtil.withAlpha(to.secondary(), ColorUtil.alpha(espColor2.get())), espColor2.color());
        // The crosshair's colour is expected to return its stored value, not the theme's.
        assertEquals(crosshair.get(), crosshair.color());
    }
}
