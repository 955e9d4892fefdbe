/*
 * Renders frames through TestClient and samples screen pixels to check that the interface settings
 * in Settings.INSTANCE visibly change what is drawn. Blur and grain are checked on the Coords HUD
 * panel, guiOpacity through glassAlpha(), animSpeed through the click GUI's open and close times,
 * and bloom around the TargetEsp marker. The settings are static and shared, so each test puts
 * back the values it changed before asserting. Samples are taken after at least one frame has been
 * rendered with the new value.
 */
package dev.talladex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talladex.TestClient;
import dev.talladex.gui.ClickGui;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class InterfaceSettingsTest {
    @BeforeAll
    static void start() {
        TestClient.start();
        TestClient.run(2);
    }

    /**
     * Brightness as r+g+b, from 0 to 765, with alpha ignored. For example, 0xFF102030 gives 16 +
     * 32 + 48 = 96.
     */
    static int rgb(int argb) {
        return (argb >> 16 & 255) + (argb >> 8 & 255) + (argb & 255);
    }

    /** Mean and standard deviation of r+g+b over a text-free part of the Coords panel (8,40 66x76). */
    static double[] coordsPanel() {
        // Samples every second pixel in an 11 by 18 grid, 198 values. The variance is E[v²] −
        // mean², clamped at zero because rounding can push a flat panel's result just below zero,
        // and sqrt would then return NaN.
        double sum = 0, sq = 0;
        int n = 0;
        for (int x = 46; x <= 66; x += 2)
            for (int y = 48; y <= 82; y += 2) {
                int v = rgb(TestClient.pixel(x, y));
                sum += v;
                sq += v * v;
                n++;
            }
        double mean = sum / n;
        return new double[] {mean, Math.sqrt(Math.max(0, sq / n - mean * mean))};
    }

    @Test
    void withGlassBlurOffAHudPanelIsStillDrawnAsAFlatTintedRect() {
        // Grain stays at 8 for both samples, so a near-zero deviation with blur off shows the flat
        // panel draws no grain at all, not merely that grain was low.
        Settings.INSTANCE.grain.set(8.0);
        TestClient.frames(1);
        double[] glass = coordsPanel();
        Settings.INSTANCE.blur.set(false);
        TestClient.frames(1);
        double[] flat = coordsPanel();
        Settings.INSTANCE.blur.set(true);
        Settings.INSTANCE.grain.set(2.5);

        assertTrue(glass[1] > 5, "glass grain " + glass[1]);
        assertEquals(0, flat[1], 0.5);
        assertTrue(flat[0] < 150, "flat panel " + flat[0]); // the sky under the panel's shadow alone is about 290
    }

    @Test
    void glassTintSetsThePanelAlpha() {
        Settings.INSTANCE.guiOpacity.set(30.0);
        // 30% of 255 is 76.5 and the expected value is 77, so the alpha is rounded; 95% gives
        // 242.25, expected as 242.
        assertEquals(77, Settings.glassAlpha());
        TestClient.frames(1);
        double light = coordsPanel()[0];
        Settings.INSTANCE.guiOpacity.set(95.0);
        assertEquals(242, Settings.glassAlpha());
        TestClient.frames(1);
        double dark = coordsPanel()[0];
        Settings.INSTANCE.guiOpacity.set(72.0);

        // The more opaque tint must pull the panel's mean brightness down by more than 80 from the
        // lighter one.
        assertTrue(dark < light - 80, dark + " vs " + light);
    }

    @Test
    void grainMakesTheGlassNoisy() {
        // Grain 0 gives the glass's own deviation as the baseline, so the comparison measures only
        // what grain adds.
        Settings.INSTANCE.grain.set(0.0);
        TestClient.frames(1);
        double smooth = coordsPanel()[1];
        Settings.INSTANCE.grain.set(8.0);
        TestClient.frames(1);
        double grainy = coordsPanel()[1];
        Settings.INSTANCE.grain.set(2.5);

        assertTrue(grainy > smooth + 5, grainy + " vs " + smooth);
    }

    /** Animation time from Escape until the fully opened click GUI has faded out and left. */
    static double closingTime(double speed) {
        // The speed is set before the GUI is built. Frames then run until 1.5 s of animation time
        // has passed, so opening is finished before Escape is sent.
        Settings.INSTANCE.animSpeed.set(speed);
        ClickGui gui = new ClickGui();
        TestClient.mc.method_1507(gui);
        for (double t = 0; t < 1.5; t += Anim.dt()) TestClient.frames(1);
        gui.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        double t = 0;
        // Time is summed from Anim.dt() per frame rather than wall time. The 5 s cap makes a GUI
        // that never leaves fail the null assertion instead of looping forever.
        while (t < 5 && TestClient.mc.field_1755 == gui) {
            TestClient.frames(1);
            t += Anim.dt();
        }
        assertNull(TestClient.mc.field_1755);
        return t;
    }

    @Test
    void animationSpeedScalesTheGuiAnimations() {
        // 0.5 against 2.0 is a factor of 4; requiring only more than 2 leaves room for per-frame
        // time steps.
        double slow = closingTime(0.5), fast = closingTime(2.0);
        Settings.INSTANCE.animSpeed.set(1.0);

        assertTrue(slow > 2 * fast, slow + " vs " + fast);
    }

    @Test
    void theGuiFadesInFromNothingAndClosesFasterThanItOpens() {
        TestClient.frames(1);
        int plain = rgb(TestClient.pixel(4, 200)); // beside the window, under the scrim alone
        Settings.INSTANCE.animSpeed.set(0.5);
        TestClient.mc.method_1507(new ClickGui());
        TestClient.frames(1);
        // One frame after opening at half speed, the fade has barely begun. The darkening at this
        // pixel must therefore be under 85% of the full darkening measured once the GUI is open.
        int first = rgb(TestClient.pixel(4, 200));
        for (double t = 0; t < 3; t += Anim.dt()) TestClient.frames(1);
        int open = rgb(TestClient.pixel(4, 200));
        // The first GUI is dropped at once; closingTime then opens a fresh one at speed 1.0 and
        // times only its closing.
        TestClient.mc.method_1507(null);
        double closing = closingTime(1.0);

        assertTrue(plain - first < 0.85 * (plain - open), plain + " " + first + " " + open);
        // at the opening rate, 9, the fade from 1 to 0.02 would take ln 50 / 9 = 0.43 s
        assertTrue(closing < Math.log(50) / 9, "closing took " + closing);
    }

    /** Light added over the sky in the lower middle of the frame, where the target stands. */
    static double light() {
        // The pixel at 320,20 is the sky reference. Only brightness above it counts, so darker
        // pixels add nothing.
        int sky = rgb(TestClient.pixel(320, 20));
        double sum = 0;
        // Every fourth pixel, 80 columns by 59 rows.
        for (int x = 160; x < 480; x += 4)
            for (int y = 120; y < 356; y += 4) sum += Math.max(0, rgb(TestClient.pixel(x, y)) - sky);
        return sum;
    }

    @Test
    void worldBloomAddsLightAroundWorldEffectsAndOffDrawsThemPlain() {
        Module esp = ModuleManager.get(TargetEsp.class);
        // The enabled modules are remembered and restored at the end, so that only TargetEsp draws
        // here and later tests see the same modules as before.
        List<Module> was = ModuleManager.all().stream().filter(Module::isEnabled).toList();
        for (Module m : ModuleManager.all()) m.setEnabled(m == esp);
        NumberSetting speed = (NumberSetting) esp.settings().stream()
                .filter(s -> s.name.equals("Rotation Speed")).findFirst().orElseThrow();
        speed.set(0.1); // the orbs hardly move from frame to frame
        TestClient.run(10); // the crosshair latches the other player; the marker fades in

        // plain must be positive, so the marker is really drawn; bloom must then add at least half
        // as much light again on top of it.
        Settings.INSTANCE.bloom.set(false);
        TestClient.run(1);
        double plain = light();
        Settings.INSTANCE.bloom.set(true);
        TestClient.run(1);
        double glow = light();
        speed.set(1.0);
        for (Module m : ModuleManager.all()) m.setEnabled(was.contains(m));

        assertTrue(plain > 0, "no effect drawn");
        assertTrue(glow > 1.5 * plain, glow + " vs " + plain);
    }
}
