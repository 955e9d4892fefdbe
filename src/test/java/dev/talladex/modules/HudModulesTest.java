/*
 * Tests that turn on one HUD module at a time in the test client and check what it draws or
 * measures. Most tests take a framebuffer capture with Shots.grab before and after a change and
 * count changed pixels with diff, or compare single pixels with at and dist. Others read the
 * module's own width and height. All tests share one client, one player and one other player, so
 * restore returns that state to a quiet start after each test. Timing relies both on animation
 * time (settle) and on real time (System.currentTimeMillis loops).
 */
package dev.talladex.modules;

import static dev.talladex.TestClient.frames;
import static dev.talladex.TestClient.mc;
import static dev.talladex.modules.Shots.at;
import static dev.talladex.modules.Shots.attack;
import static dev.talladex.modules.Shots.diff;
import static dev.talladex.modules.Shots.dist;
import static dev.talladex.modules.Shots.grab;
import static dev.talladex.modules.Shots.settle;
import static dev.talladex.modules.Shots.sparring;
import static dev.talladex.modules.Shots.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talladex.TestClient;
import dev.talladex.Weaver;
import dev.talladex.config.Settings;
import dev.talladex.mixin.InGameHudMixin;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.hud.ArmorPotionHud;
import dev.talladex.modules.hud.Coords;
import dev.talladex.modules.hud.CrosshairPlus;
import dev.talladex.modules.hud.Keystrokes;
import dev.talladex.modules.hud.TargetHud;
import dev.talladex.modules.hud.Watermark;
import dev.talladex.render.Fonts;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.theme.ThemeManager;

import java.lang.reflect.Constructor;

import net.minecraft.class_1294;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class HudModulesTest {
    @BeforeAll
    static void start() {
        TestClient.start();
        // Every module starts off, so a test's captures hold only the module it enables.
        ModuleManager.all().forEach(m -> m.setEnabled(false));
        Settings.INSTANCE.bloom.set(false);  // no world effects here; frames stay quick enough for the real-time holds
    }

    @AfterEach
    void restore() {
        // Shots.reset turns every module off, resets each setting to its default, and gives the
        // other player 20 health, no absorption and a zero field_6235.
        Shots.reset();
        mc.field_1724.yaw = 0;
        mc.field_1724.equipment.clear();
        mc.field_1724.effects.clear();
        // The empty loop calls method_1436 until it returns false, so clicks queued during a test
        // are used up here rather than acted on in the next test's ticks.
        while (mc.field_1690.field_1886.method_1436()) {
            // clicks counted by Keystrokes were not meant as attacks
        }
        TestClient.ticks(6);
    }

    @Test
    void watermarkDrawsItsCapsuleAndFpsPingAndTimeEachWidenIt() {
        Watermark w = ModuleManager.get(Watermark.class);
        // The baseline capture is taken after 100 ms of animation time with the module still off.
        settle(100);
        int[] off = grab();
        w.setEnabled(true);
        settle(700);
        float full = w.width;
        // diff counts framebuffer pixels, and a GUI rectangle holds width × height × s² of them at
        // scale s. So this threshold asks for more than a quarter of the capsule to change at
        // scale 2.
        assertTrue(diff(off, grab(), w.x(), w.y(), w.width, w.height) > w.width * w.height, "capsule drawn");
        // Each part is turned off alone, then back on before the next, so each must narrow the
        // full width by more than 5 on its own.
        for (String part : new String[]{"FPS", "Ping", "Time"}) {
            BoolSetting s = setting(w, part);
            s.set(false);
            settle(700);
            assertTrue(w.width < full - 5, part + " is part of the width");
            s.set(true);
        }
        ((BoolSetting) setting(w, "FPS")).set(false);
        ((BoolSetting) setting(w, "Ping")).set(false);
        ((BoolSetting) setting(w, "Time")).set(false);
        ((ModeSetting) setting(w, "Style")).set("Compact");
        settle(700);
        // With all three parts off and the Compact style, only the logo is left, and its width
        // must be 28 ± 0.5.
        assertEquals(28f, w.width, 0.5f, "compact with nothing shown is the logo alone");
    }

    /** Width and height of Coords for a player in a world of that dimension. */
    static float[] coordsFor(class_5321<class_1937> dimension, double x, float yaw) {
        // The current player is swapped for a new one in a new world of the given dimension. The
        // finally block puts the original back even when the frame throws, so later tests still
        // see the usual player.
        class_746 home = mc.field_1724;
        class_746 p = new class_746(new class_638(dimension), "Player");
        p.setPos(x, 64, 0);
        p.yaw = yaw;
        mc.field_1724 = p;
        try {
            // One frame lets Coords measure itself for the swapped player before its size is read.
            frames(1);
            Coords c = ModuleManager.get(Coords.class);
            return new float[]{c.width, c.height};
        } finally {
            mc.field_1724 = home;
        }
    }

    @Test
    void coordsShowThePositionFacingAndTheConversionRowOnlyInOverworldAndNether() throws Exception {
        ModuleManager.get(Coords.class).setEnabled(true);
        var small = Fonts.regular(7f);
        var mono = Fonts.mono(8.5f);
        // The key for "minecraft:the_end" is built through the private constructor, giving a
        // dimension with no conversion row.
        Constructor<class_5321> key = class_5321.class.getDeclaredConstructor(String.class);
        key.setAccessible(true);
        @SuppressWarnings("unchecked")
        class_5321<class_1937> end = key.newInstance("minecraft:the_end");

        float[] over = coordsFor(class_1937.field_25179, 80000000, 0);
        // At x = 80000000 the converted value is 80000000 / 8 = 10000000. The width is padding 8,
        // the label, a gap of 6, the value and padding 8.
        assertEquals(8 + small.width("Nether") + 6 + mono.width("10000000, 0") + 8, over[0], 0.01f, "x / 8 for the Nether");
        // Height is 76 with the conversion row and 60 without it, as the end case below shows, so
        // that row adds 16.
        assertEquals(76f, over[1], 0.01f);
        float[] nether = coordsFor(class_1937.field_25180, 80000000, 0);
        assertEquals(8 + small.width("Overworld") + 6 + mono.width("640000000, 0") + 8, nether[0], 0.01f, "x * 8 for the Overworld");
        assertEquals(76f, nether[1], 0.01f);
        float[] other = coordsFor(end, 80000000, 0);
        // With no conversion row, the X value is the widest row here.
        assertEquals(8 + 10 + mono.width("80000000") + 8, other[0], 0.01f, "the X value");
        assertEquals(60f, other[1], 0.01f, "no conversion row in another dimension");

        // At x = 0 the number rows are narrower than the facing text, so the facing row alone sets
        // the width. Yaw 0 gives "South  +Z", −90 gives "East  +X" and 135 gives "North-West".
        assertEquals(16 + small.width("South  +Z"), coordsFor(end, 0, 0)[0], 0.01f);
        assertEquals(16 + small.width("East  +X"), coordsFor(end, 0, -90)[0], 0.01f);
        assertEquals(16 + small.width("North-West"), coordsFor(end, 0, 135)[0], 0.01f);
    }

    @Test
    void keystrokesLightAPressedKeyAndCountClicksAsCps() {
        Keystrokes k = ModuleManager.get(Keystrokes.class);
        k.setEnabled(true);
        settle(600);
        // The position is read once the module has settled, and all the sample points are offsets
        // from it.
        float x = k.x(), y = k.y();
        int[] idle = grab();
        TestClient.keyDown(GLFW.GLFW_KEY_W);
        settle(600);
        int[] w = grab();
        TestClient.keyUp(GLFW.GLFW_KEY_W);
        // The W cell must change by more than 40 in some channel, while the A cell must change by
        // less than 12. This shows only the pressed key lights.
        assertTrue(dist(at(idle, x + 32, y + 4), at(w, x + 32, y + 4)) > 40, "W lit");
        assertTrue(dist(at(idle, x + 4, y + 32), at(w, x + 4, y + 32)) < 12, "A not lit");

        settle(600);
        long first = System.currentTimeMillis();
        // Press and release fall on separate frames, so each click can be seen as its own press.
        for (int i = 0; i < 2; i++) {
            TestClient.mouseDown(0);
            frames(1);
            TestClient.mouseUp(0);
            frames(1);
        }
        // Drawing keeps going until 500 ms of real time after the first click, which is still
        // inside the one-second CPS window.
        do frames(1); while (System.currentTimeMillis() - first < 500);
        int[] clicked = grab();
        // the CPS line of the LMB key: "2 CPS" where it read "0 CPS"
        assertTrue(diff(idle, clicked, x + 4, y + 66, 30, 14) > 10, "clicks counted");
        // 1500 ms of animation time takes both clicks out of the one-second window, so the CPS
        // text must match the idle capture again.
        settle(1500);
        assertTrue(diff(idle, grab(), x + 4, y + 66, 30, 14) < 4, "clicks older than a second dropped");
    }

    /** Pixel on the first cell's ring at 7:30 o'clock, drawn only once the ring is past 5/8. */
    static int ringLow(ArmorPotionHud a) {
        // Two frames let the HUD take in the latest equipment or effect change before the capture.
        // The sample is 8.5 left of and 8.5 below the cell centre at (x + 24, y + 22), about 12
        // units from it.
        frames(2);
        return at(grab(), a.x() + 24 - 8.5f, a.y() + 22 + 8.5f);
    }

    @Test
    void armorAndPotionsDrawDurabilityAndEffectRingsAndTimes() {
        ArmorPotionHud a = ModuleManager.get(ArmorPotionHud.class);
        a.setEnabled(true);
        frames(2);
        // With nothing to show the width is 32, and one cell makes it 48, so a cell adds 16.
        assertEquals(32f, a.width, "nothing to show");
        class_746 me = mc.field_1724;
        class_1799 helmet = new class_1799(class_1802.field_8805);
        me.equipment.put(class_1304.field_6169, helmet);
        int whole = ringLow(a);
        assertEquals(48f, a.width, "one cell");
        // Damage shortens the helmet's ring so that it no longer reaches the sampled point.
        helmet.damage = 272;
        int quarter = ringLow(a);
        assertTrue(dist(whole, quarter) > 40, "a worn helmet's ring is shorter");
        me.equipment.clear();

        // 1800 ticks is 90 seconds at the game's 20 ticks per second. The capture right after
        // ringLow keeps the time text of that fresh effect.
        me.effects.put(class_1294.field_5904, new class_1293(class_1294.field_5904, 1800));
        int fresh = ringLow(a);
        int[] ninety = grab();
        // Putting in 900 ticks of the same effect checks that the ring follows the remaining share
        // of the first duration, not the new one.
        me.effects.put(class_1294.field_5904, new class_1293(class_1294.field_5904, 900));
        int half = ringLow(a);
        assertTrue(dist(fresh, half) > 40, "900 of 1800 ticks left is half a ring");
        assertTrue(diff(ninety, grab(), a.x() + 8, a.y() + 40, 32, 10) > 10, "the time under it changed");
        // Removing the effect for one frame before reapplying it is what makes the 900-tick effect
        // count as new, so its ring is expected full again.
        me.effects.clear();
        frames(1);
        me.effects.put(class_1294.field_5904, new class_1293(class_1294.field_5904, 900));
        assertTrue(dist(fresh, ringLow(a)) < 12, "a reapplied effect starts a full ring");
    }

    static boolean vanillaEffectsCancelled() {
        // A class_329 comes from Weaver.weave with InGameHudMixin. Its talladex$hideEffects
        // handler is then called directly with a cancellable CallbackInfo, and the result is
        // whether that handler cancelled it.
        class_329 hud = Weaver.weave(InGameHudMixin.class, class_329.class);
        CallbackInfo ci = new CallbackInfo("renderStatusEffectOverlay", true);
        Weaver.call(hud, "talladex$hideEffects", new class_332(mc), ci);
        return ci.isCancelled();
    }

    @Test
    void vanillaEffectsOverlayIsCancelledOnlyWhileArmorAndPotionsHidesIt() {
        ArmorPotionHud a = ModuleManager.get(ArmorPotionHud.class);
        // Cancelling needs the module on with both Potions and Hide Vanilla Effects on. Each of
        // the later checks turns off one of these and expects no cancel.
        assertFalse(vanillaEffectsCancelled());
        a.setEnabled(true);
        assertTrue(vanillaEffectsCancelled());
        BoolSetting potions = setting(a, "Potions"), hide = setting(a, "Hide Vanilla Effects");
        potions.set(false);
        assertFalse(vanillaEffectsCancelled());
        potions.set(true);
        hide.set(false);
        assertFalse(vanillaEffectsCancelled());
    }

    @Test
    void targetHudDrawsEachStyleForTheAttackedPlayer() {
        TargetHud t = ModuleManager.get(TargetHud.class);
        settle(100);
        // The baseline is taken before the attack, so each style's capture differs from a frame
        // with no target HUD.
        int[] off = grab();
        attack();
        t.setEnabled(true);
        ModeSetting style = setting(t, "Style");
        // These are the width and height expected for mode index 0, 1 and 2.
        float[][] sizes = {{152, 56}, {128, 32}, {160, 56}};
        int[][] shots = new int[3][];
        for (int i = 0; i < 3; i++) {
            style.set(style.modes.get(i));
            settle(600);
            shots[i] = grab();
            assertEquals(sizes[i][0], t.width, style.get());
            assertEquals(sizes[i][1], t.height, style.get());
            // More than 2 × width × height changed pixels means more than half the rectangle at
            // scale 2.
            assertTrue(diff(off, shots[i], t.x(), t.y(), t.width, t.height) > t.width * t.height * 2, style.get() + " drawn");
        }
        // One fixed 160 × 56 box is used for both comparisons, so the three captures are compared
        // over the same pixels.
        float x = t.x() - 16, y = t.y();
        assertTrue(diff(shots[0], shots[2], x, y, 160, 56) > 400, "Tactical is not the card");
        assertTrue(diff(shots[0], shots[1], x, y, 160, 56) > 400, "the pill is not the card");
    }

    /** The Glass Card's bar at 9/10, within the trail's 380 ms hold after health drops from 20 to 10. */
    static int barAfterDrop(TargetHud t) {
        // Full health and a 1500 ms settle let both the bar and the trail rest at 20 before the
        // drop.
        sparring().health = 20;
        settle(1500);
        sparring().health = 10;
        // One frame lets the HUD see the drop before the 170 ms real-time wait starts. That wait
        // is well inside the 380 ms hold.
        frames(1);
        long seen = System.currentTimeMillis();
        do frames(1); while (System.currentTimeMillis() - seen < 170);
        // The sample at x + 56 + 88 × 0.9 = x + 135.2 lies past a 10-of-20 health fill, so only
        // the trail can colour it.
        return at(grab(), t.x() + 56 + 88 * 0.9f, t.y() + 33);
    }

    @Test
    void targetHudDamageTrailLagsBehindAHealthDrop() {
        TargetHud t = ModuleManager.get(TargetHud.class);
        attack();
        t.setEnabled(true);
        int lag = barAfterDrop(t);
        settle(1500);
        // After 1500 ms the trail has caught up, so this pixel shows the bar with no trail.
        int caught = at(grab(), t.x() + 56 + 88 * 0.9f, t.y() + 33);
        assertTrue(dist(lag, caught) > 20, "the trail still shows the lost health");
        ((BoolSetting) setting(t, "Damage Trail")).set(false);
        // With Damage Trail off, a sample 170 ms after the drop must already match the caught-up
        // bar.
        assertTrue(dist(barAfterDrop(t), caught) < 12, "no trail when it is off");
    }

    /** The Minimal Pill for the other player with this health and absorption, once its bar has settled. */
    static int[] pill(float health, float absorption) {
        sparring().health = health;
        sparring().absorption = absorption;
        settle(1500);
        return grab();
    }

    @Test
    void targetHudPillPrintsTheHealthAndAbsorptionItsBarShows() {
        TargetHud t = ModuleManager.get(TargetHud.class);
        attack();
        t.setEnabled(true);
        ((ModeSetting) setting(t, "Style")).set("Minimal Pill");
        // 10 + 4 and 14 + 0 should print the same number, while 20 + 0 should print a different
        // one in the same box.
        int[] absorbing = pill(10, 4), same = pill(14, 0), full = pill(20, 0);
        float x = t.x() + 96, y = t.y() + 6; // the number, right of the name and above the bar

        assertTrue(diff(same, full, x, y, 24, 11) > 10, "the number is in the box");
        // Exactly zero changed pixels are required, so any difference in the printed number fails.
        assertEquals(0, diff(absorbing, same, x, y, 24, 11), "10 + 4 reads as 14");
    }

    @Test
    void crosshairStylesDrawTheirShapes() {
        CrosshairPlus c = ModuleManager.get(CrosshairPlus.class);
        // Yaw 180 turns the player away from the other player, and one tick applies the new yaw
        // before drawing.
        mc.field_1724.yaw = 180;
        TestClient.ticks(1);
        settle(100);
        int[] off = grab();
        c.setEnabled(true);
        ModeSetting style = setting(c, "Style");
        // arm above the centre, the centre, the circle at 45 degrees
        float[][] at = {{320, 177}, {320, 180}, {323.9f, 176.1f}};
        // Each row is for mode index 0 to 3 and tells which of the three points must change by
        // more than 40.
        boolean[][] lit = {{true, false, false}, {false, true, false}, {false, true, true}, {true, true, false}};
        for (int i = 0; i < 4; i++) {
            style.set(style.modes.get(i));
            settle(400);
            int[] on = grab();
            for (int p = 0; p < 3; p++)
                assertEquals(lit[i][p], dist(at(off, at[p][0], at[p][1]), at(on, at[p][0], at[p][1])) > 40, style.get() + " point " + p);
        }
    }

    @Test
    void crosshairTakesTheEnemyColourOnlyOnALivingEntity() {
        ModuleManager.get(CrosshairPlus.class).setEnabled(true);
        mc.field_1724.yaw = 180;
        TestClient.ticks(1);
        settle(500);
        // At yaw 180 the sample 4 above the centre is the crosshair over nothing. At yaw 0,
        // sampled next, it is over the other player.
        int ground = at(grab(), 320, 176);
        mc.field_1724.yaw = 0;
        TestClient.ticks(1);
        settle(500);
        int enemy = at(grab(), 320, 176);
        assertTrue(dist(ground, 0xFFFFFFFF) < 30, "white off an entity");
        assertTrue(dist(enemy, ThemeManager.primary()) < 30, "enemy colour on the other player");
    }
}
