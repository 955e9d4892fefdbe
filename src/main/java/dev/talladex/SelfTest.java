/*
 * Runs a scripted GUI and in-world tour from a client end-tick callback, which register installs
 * only when the talladex.selftest system property is true. The static counters t and joined hold
 * the script's position between ticks. t schedules the phase-one steps on the title screen, and
 * joined stays -1 until the world-creation step sets it to 0, after which it counts in-world
 * ticks. Each phase is a switch on its counter, so each step runs on the single tick where the
 * counter equals its case. The gaps between steps give screens time to draw before shot captures
 * them, and the last step calls mc.method_1592 after printing done.
 */
package dev.talladex;

import dev.talladex.gui.ClickGui;
import dev.talladex.gui.HudEditorScreen;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.HitParticles;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.modules.combat.TotemPopFx;
import dev.talladex.modules.hud.TargetHud;
import dev.talladex.modules.world.ChinaHat;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.Setting;
import dev.talladex.util.TargetTracker;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5498;
import net.minecraft.class_7712;

/**
 * Scripted visual self-test, enabled with {@code -Dtalladex.selftest=true}.
 *
 * From the title screen it opens several GUI views, then creates and joins a
 * singleplayer world, enables modules and triggers combat FX, saving a
 * screenshot after each step, and finally stops the client.
 */
public final class SelfTest {
    private SelfTest() {}

    /**
     * Phase-one tick counter. It only advances once title is captured and becomes 1 on that same
     * tick, so case 60 runs 59 ticks after the title screen is first seen.
     */
    private static int t;
    /**
     * A value of -1 means phase one. From 0 it grows only on ticks where mc.field_1724 and
     * mc.field_1687 are both non-null, so ticks spent loading the world do not use up script
     * steps.
     */
    private static int joined = -1;
    /**
     * Captured once and reused as the first argument of the phase-one ClickGui.debug calls, of
     * HudEditorScreen and of the world-creation call.
     */
    private static class_437 title;

    public static void register() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        // Otherwise no callback is registered and tick never runs.
        if (!Boolean.getBoolean("talladex.selftest")) return;
        ClientTickEvents.END_CLIENT_TICK.register(SelfTest::tick);
    }

    private static void shot(class_310 mc, String name) {
        // Builds the file name as "nv_" + name + ".png", so shot(mc, "fx_rings") gives
        // nv_fx_rings.png. The callback m -> {} ignores its argument, and the println is the only
        // log of the capture.
        class_318.method_22690(mc.field_1697, "nv_" + name + ".png", mc.method_1522(), m -> {});
        System.out.println("[TallaDex/selftest] screenshot " + name);
    }

    /**
     * Sets every setting of m whose name equals the given string; if none matches, nothing
     * changes. The raw Setting cast skips the compile-time type check, so value must suit the
     * matched setting at run time.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void set(dev.talladex.module.Module m, String setting, T value) {
        for (Setting<?> s : m.settings())
            if (s.name.equals(setting)) ((Setting) s).set(value);
    }

    /**
     * Returns the first ColorSetting in settings() order, or null when the module has none. That
     * null would be passed straight to ClickGui.debug at step 150.
     */
    private static ColorSetting firstColor(dev.talladex.module.Module m) {
        for (Setting<?> s : m.settings())
            if (s instanceof ColorSetting c) return c;
        return null;
    }

    private static void tick(class_310 mc) {
        if (joined < 0) {
            // --- phase 1: main menu, tour of the GUI ---
            if (title == null) {
                // wait for the title screen
                if (!(mc.field_1755 instanceof class_442 ts)) return;
                // Stored only on the first tick the title screen is present. Later title-screen
                // instances are not picked up.
                title = ts;
            }
            t++;
            switch (t) {
                // Each GUI view is opened and then captured 40 ticks later (60→100, 105→145,
                // 150→190, 195→235).
                case 60 -> mc.method_1507(ClickGui.debug(title, 0,
                        ModuleManager.get(TargetEsp.class), null));
                case 100 -> shot(mc, "gui_combat");
                case 105 -> mc.method_1507(ClickGui.debug(title, 4, null, null));
                case 145 -> shot(mc, "gui_themes");
                case 150 -> mc.method_1507(ClickGui.debug(title, 2,
                        ModuleManager.get(TargetHud.class),
                        firstColor(ModuleManager.get(TargetHud.class))));
                case 190 -> shot(mc, "gui_hud_color");
                case 195 -> mc.method_1507(new HudEditorScreen(title));
                case 235 -> shot(mc, "hud_editor_title");
                case 240 -> {
                    // The suffix is the millisecond clock modulo 100000; a clock of 1234567890123
                    // gives "NovaTest90123". Runs started at different times therefore usually get
                    // different world names.
                    String name = "NovaTest" + System.currentTimeMillis() % 100000;
                    class_1940 info = new class_1940(name, class_1934.field_9220, false, class_1267.field_5801,
                            true, new class_1928(), class_7712.field_40260);
                    mc.method_41735()
                            .method_41895(name, info, class_5285.method_45541(), class_5317::method_41598, title);
                    // Switches tick to phase two from the next call on. t is never read or
                    // advanced again.
                    joined = 0;
                }
                default -> {}
            }
            // Ends this tick so the phase-two code cannot run on the tick the world creation was
            // started.
            return;
        }

        // --- phase 2: in world, exercise FX ---
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // The first tick with both fields set makes joined 1, so case 20 runs on the twentieth
        // such tick.
        joined++;

        // close any screen that opens during the in-world script, up to the
        // point where the ClickGui is opened
        if (joined > 20 && joined < 245 && mc.field_1755 != null) mc.method_1507(null);

        // The screen-closing guard covers only joined 21..244. Case 20 closes the screen itself,
        // and the capture steps also call method_1507(null) right before shot.
        switch (joined) {
            case 20 -> {
                mc.field_1690.field_1837 = false;
                mc.method_1507(null);
                // fixed daytime for the screenshots
                mc.method_1562().method_45730("time set 1000");
                mc.method_1562().method_45730("gamerule doDaylightCycle false");
                // Enables every module except the two whose name equals "Fullbright" or
                // "ItemPhysics" exactly.
                for (dev.talladex.module.Module m : ModuleManager.all())
                    if (!m.name.equals("Fullbright") && !m.name.equals("ItemPhysics")) m.setEnabled(true);
            }
            case 120 -> { mc.method_1507(null); shot(mc, "ingame_hud"); }
            case 125 -> {
                mc.field_1690.method_31043(class_5498.field_26665);
                // Passes the local player itself as the attacked entity, so the tracker's target
                // becomes the player and target-based effects draw around it.
                TargetTracker.onAttack(mc.field_1724);
                // fire FX entry points directly
                ModuleManager.get(HitParticles.class).onAttack(mc.field_1724);
                ModuleManager.get(TotemPopFx.class).onTotem(mc.field_1724);
            }
            case 133 -> { mc.method_1507(null); shot(mc, "fx_burst"); }
            // "Style" is matched by exact setting name through set. If TargetEsp has no setting
            // with that name, the call silently does nothing.
            case 140 -> {
                set(ModuleManager.get(TargetEsp.class), "Style", "Neon Rings");
                TargetTracker.onAttack(mc.field_1724);
            }
            case 160 -> { mc.method_1507(null); shot(mc, "fx_rings"); }
            case 165 -> {
                set(ModuleManager.get(TargetEsp.class), "Style", "Aura");
                set(ModuleManager.get(ChinaHat.class), "Style", "Halo");
                TargetTracker.onAttack(mc.field_1724);
            }
            case 185 -> { mc.method_1507(null); shot(mc, "fx_aura_halo"); }
            case 190 -> {
                // The daylight cycle was switched off at step 20, so this later time stays in
                // place for the night_sky capture 50 ticks later.
                mc.method_1562().method_45730("time set 13800");
                TargetTracker.onAttack(mc.field_1724);
            }
            case 240 -> { mc.method_1507(null); shot(mc, "night_sky"); }
            // Opens ClickGui.debug with null where phase one passed title. Because this is step
            // 245, the guard above no longer closes it.
            case 245 -> mc.method_1507(ClickGui.debug(null, 0, null, null));
            case 285 -> shot(mc, "gui_ingame");
            case 290 -> {
                mc.method_1507(null);
                System.out.println("[TallaDex/selftest] done");
                // Called after the final screen is closed. No further steps follow.
                mc.method_1592();
            }
            default -> {}
        }
    }
}
