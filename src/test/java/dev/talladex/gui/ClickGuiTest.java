/*
 * Drives ClickGui the way a user would: clicks, drags, wheel turns, characters and keys go
 * straight to the screen's handler methods at points computed from the window layout. The tests
 * then check module states, setting values and what was saved to talladex.json. start() rebuilds
 * the GUI's scale and the corners of its window and module list once, so every coordinate here is
 * in the GUI's scaled space, and click and drag multiply it by S. Most tests open the GUI through
 * ClickGui.debug on a chosen tab with chosen settings expanded and undo what they toggle or set.
 * closeScreen() clears the screen after each one.
 */
package dev.talladex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.talladex.TestClient;
import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.HitColor;
import dev.talladex.modules.combat.HitParticles;
import dev.talladex.modules.combat.TotemPopFx;
import dev.talladex.modules.hud.Coords;
import dev.talladex.modules.hud.Watermark;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.ColorUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClickGuiTest {
    static Path CONFIG;
    /** The GUI's scale and, in its scaled space, the window's corner, the module list's corner. */
    static float S, X, Y, LX, LY;
    /** Left edge of a card's settings rows, which are 352 wide. */
    static float SX;

    @BeforeAll
    static void start() {
        TestClient.start();
        CONFIG = FabricLoader.getInstance().getConfigDir().resolve("talladex.json");
        class_1041 w = TestClient.mc.method_22683();
        // In scaled space the window is 576 by 368 and needs 8 on each side, so fit is the largest
        // scale at which it still fits. With method_4486() 1280 and method_4502() 720, fit =
        // min(1264/576, 704/368) = min(2.19, 1.91) = 1.91.
        float fit = Math.min((w.method_4486() - 16) / 576f, (w.method_4502() - 16) / 368f);
        // S never drops below 0.35, even if the window then overflows, and never exceeds fit or
        // min(1.25, 2 / method_4495()).
        S = Math.max(0.35f, Math.min((float) Math.min(1.25, 2.0 / w.method_4495()), fit));
        // The window is centred horizontally and kept at least 8 from the top. At S 1.25 with the
        // sizes above, X = round((1024 − 576) / 2) = 224 and Y = round((576 − 368) / 2) = 104.
        X = Math.round((w.method_4486() / S - 576) / 2f);
        Y = Math.round(Math.max(8, (w.method_4502() / S - 368) / 2f));
        // The module list starts 176 right of the window's left edge, past the sidebar, and 56
        // below its top; setting rows are inset a further 16.
        LX = X + 176;
        LY = Y + 56;
        SX = LX + 16;
    }

    @AfterEach
    void closeScreen() {
        // Clears the screen after every test, so no GUI or half-finished animation carries into
        // the next one.
        TestClient.mc.method_1507(null);
    }

    /** Opens the GUI on a tab with only {@code expand}'s settings open (and {@code color}'s picker). */
    static ClickGui open(int tab, Module expand, ColorSetting color) {
        ClickGui gui = ClickGui.debug(null, tab, expand, color);
        TestClient.mc.method_1507(gui);
        settle(); // the window has slid in
        return gui;
    }

    static void click(ClickGui gui, float x, float y, int button) {
        // Multiplies by S to turn a scaled-space point into handler coordinates; at S 1.25 the
        // point 100,50 is sent as 125,62.5.
        gui.method_25402(x * S, y * S, button);
    }

    static void drag(ClickGui gui, float x, float y) {
        gui.method_25403(x * S, y * S, 0, 0, 0);
    }

    static void release(ClickGui gui) {
        // The release is sent at 0,0 with button 0, so a drag's final position must already have
        // been set through drag().
        gui.method_25406(0, 0, 0);
    }

    static void type(ClickGui gui, String text) {
        // Each character is sent on its own, in order.
        for (char c : text.toCharArray()) gui.method_25400(c, 0);
    }

    static void key(ClickGui gui, int key, int mods) {
        gui.method_25404(key, 0, mods);
    }

    /** Frames for at least half a second and five frames, so animations and springs settle. */
    static void settle() {
        // The loop stops only once both five frames have run and half a second of wall time has
        // passed, whichever comes later.
        long end = System.nanoTime() + 500_000_000L;
        for (int i = 0; i < 5 || System.nanoTime() < end; i++) TestClient.frames(1);
    }

    static float card(int i) {
        // Cards are 56 high and stacked from the list's top, unscrolled; card(2) is LY + 112, and
        // tests add 24 to hit a card's middle.
        return LY + 56 * i;
    }

    static JsonObject saved(String module) throws IOException {
        // Returns null when the module is missing from the file, so the chained call in the caller
        // then throws.
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject()
                .getAsJsonObject("modules").getAsJsonObject(module);
    }

    static List<Boolean> states() {
        // Flags in ModuleManager.all() order. A list taken before a test compares whole against
        // one taken after, showing every toggle was undone.
        return ModuleManager.all().stream().map(Module::isEnabled).toList();
    }

    @Test
    void rightShiftOpensTheGuiAndASidebarTabShowsItsCategorysModules() {
        // The key goes through TestClient and one tick because no GUI is open yet;
        // assertInstanceOf fails unless that key opened a ClickGui.
        TestClient.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.run(1);
        settle();
        ClickGui gui = assertInstanceOf(ClickGui.class, TestClient.mc.field_1755);
        // Sidebar tabs are 32 apart starting at Y + 96, and 14 reaches into a tab, so index 3 here
        // is World.
        click(gui, X + 80, Y + 96 + 3 * 32 + 14, 0); // "World"
        TestClient.frames(1);
        Module first = ModuleManager.byCategory(Category.WORLD).get(0);
        boolean was = first.isEnabled();
        click(gui, LX + 100, card(0) + 24, 0);
        assertNotEquals(was, first.isEnabled());
        click(gui, LX + 100, card(0) + 24, 0);
        assertEquals(was, first.isEnabled());
    }

    @Test
    void leftClickOnACardTogglesItsModuleAndSavesTheConfig() throws IOException {
        ClickGui gui = open(0, null, null);
        Module m = ModuleManager.byCategory(Category.COMBAT).get(0);
        boolean was = m.isEnabled();
        String before = Files.readString(CONFIG);
        // Toggling saves at once: the file must differ from before and hold the new flag without
        // any close or explicit save.
        click(gui, LX + 100, card(0) + 24, 0);
        assertNotEquals(was, m.isEnabled());
        assertNotEquals(before, Files.readString(CONFIG));
        assertEquals(!was, saved(m.name).get("enabled").getAsBoolean());
        click(gui, LX + 100, card(0) + 24, 0);
        assertEquals(was, saved(m.name).get("enabled").getAsBoolean());
    }

    @Test
    void rightClickOrTheGearOpensSettingsWhereABoolRowToggles() throws IOException {
        ClickGui gui = open(2, null, null);
        Module coords = ModuleManager.get(Coords.class);
        BoolSetting first = (BoolSetting) coords.settings().get(0);
        boolean was = first.on();
        // Coords is the second card on tab 2. Its settings open under the card, so the first row
        // is hit 56 + 12 below the card's top.
        float top = card(1), row = top + 56 + 12;
        click(gui, LX + 100, top + 24, 1);
        settle();
        click(gui, LX + 100, row, 0);
        assertNotEquals(was, first.on());
        assertEquals(first.on(), saved("Coords").getAsJsonObject("settings").get(first.name).getAsBoolean());

        click(gui, LX + 100, top + 24, 1); // a second right click folds them again
        settle();
        // The gear is 24 in from the right edge of the 384-wide card.
        click(gui, LX + 384 - 24, top + 24, 0); // the gear
        settle();
        click(gui, LX + 100, row, 0);
        // Opened through the gear, the same row toggles the flag back to its starting value.
        assertEquals(was, first.on());
    }

    @Test
    void sliderDragSetsAClampedValueOnTheStepAndSavesOnRelease() throws IOException {
        Module hitColor = ModuleManager.get(HitColor.class);
        NumberSetting strength = (NumberSetting) hitColor.settings().get(1); // 10..90, step 1
        ClickGui gui = open(0, hitColor, null);
        float trackY = card(1) + 56 + 28 + 26 + 2;
        click(gui, SX + 352 * 0.3037f, trackY, 0); // 10 + 80 * 0.3037 = 34.3
        assertEquals(34.0, strength.get());
        // Drags far past either end of the track must clamp to 90 and 10 rather than leave the
        // range.
        drag(gui, SX + 2000, trackY);
        assertEquals(90.0, strength.get());
        drag(gui, SX - 2000, trackY);
        assertEquals(10.0, strength.get());
        // The file is read only after the release, by which point the final dragged value must
        // have been saved.
        release(gui);
        assertEquals(10.0, saved("HitColor").getAsJsonObject("settings").get(strength.name).getAsDouble());
        strength.reset();
    }

    @Test
    void doubleClickOnTheValueLetsATypedNumberBeCommittedWithEnterAndEscCancels() throws IOException {
        Module hitColor = ModuleManager.get(HitColor.class);
        NumberSetting strength = (NumberSetting) hitColor.settings().get(1);
        ClickGui gui = open(0, hitColor, null);
        // The value box sits 8 in from the right end of the 352-wide row; the second click of the
        // pair opens its editor.
        float boxX = SX + 352 - 8, boxY = card(1) + 56 + 28 + 9;
        click(gui, boxX, boxY, 0);
        click(gui, boxX, boxY, 0);
        for (int i = 0; i < 4; i++) key(gui, GLFW.GLFW_KEY_BACKSPACE, 0);
        type(gui, "33,6");
        key(gui, GLFW.GLFW_KEY_ENTER, 0);
        assertEquals(34.0, strength.get()); // comma as the point, snapped to the step
        assertEquals(34.0, saved("HitColor").getAsJsonObject("settings").get(strength.name).getAsDouble());

        TestClient.frames(1);
        click(gui, boxX, boxY, 0);
        click(gui, boxX, boxY, 0);
        type(gui, "7");
        // Escape with "7" typed must keep 34 and end only the edit. settle() gives any close
        // animation time to run, so assertSame shows the GUI really stayed open.
        key(gui, GLFW.GLFW_KEY_ESCAPE, 0);
        assertEquals(34.0, strength.get());
        settle();
        assertSame(gui, TestClient.mc.field_1755); // Esc left the edit, not the GUI
        strength.reset();
    }

    @Test
    void aModeSegmentSelectsItsMode() throws IOException {
        Module particles = ModuleManager.get(HitParticles.class);
        ModeSetting type = (ModeSetting) particles.settings().get(0);
        ClickGui gui = open(0, particles, null);
        float segY = card(2) + 56 + 18 + 10;
        // Segments are 87 wide after a 2 inset, so adding 87 * 2 + 40 lands inside the third one,
        // modes.get(2).
        click(gui, SX + 2 + 87 * 2 + 40, segY, 0);
        assertEquals(type.modes.get(2), type.get());
        assertEquals(type.get(), saved("HitParticles").getAsJsonObject("settings").get(type.name).getAsString());
        type.reset();
    }

    @Test
    void colourPickerDragsChangeTheColourAndUnsyncItAndTheSyncButtonResyncs() throws IOException {
        Module hitColor = ModuleManager.get(HitColor.class);
        ColorSetting color = (ColorSetting) hitColor.settings().get(0);
        assertTrue(color.synced());
        ClickGui gui = open(0, hitColor, color);
        float px = SX + 8, py = card(1) + 56 + 28 + 8; // SV square 136 x 96, then hue and alpha bars
        // The hue bar starts 8 after the square and is 10 wide, so +13 is its middle; the alpha
        // bar follows another 8 later, and +5 is its middle.
        float hueX = px + 136 + 13, alphaX = px + 136 + 8 + 10 + 8 + 5;

        // Halfway down the 96-high hue bar gives hue 0.5, and any change made in the picker also
        // clears the sync flag.
        click(gui, hueX, py + 48, 0);
        release(gui);
        assertFalse(color.synced());
        assertEquals(0.5f, ColorUtil.toHsb(color.get())[0], 0.01f);

        // Dragging 500 below clamps to the square's bottom edge, brightness 0, so the colour turns
        // black and its RGB carries no hue.
        click(gui, px + 68, py + 95, 0);
        drag(gui, px + 68, py + 500);
        assertEquals(0, color.get() & 0xFFFFFF); // black
        // 34 of 136 across is saturation 0.25 and 48 of 96 down is brightness 0.5. Hue stays 0.5
        // because the picker keeps it while the colour is black.
        drag(gui, px + 34, py + 48);
        release(gui);
        float[] hsb = ColorUtil.toHsb(color.get());
        assertEquals(0.5f, hsb[0], 0.01f); // the hue outlived the black
        assertEquals(0.25f, hsb[1], 0.01f);
        assertEquals(0.5f, hsb[2], 0.01f);

        TestClient.frames(1);
        int rgb = color.get() & 0xFFFFFF;
        // A quarter of the way down the alpha bar gives 1 − 24/96 = 0.75; 0.75 × 255 = 191.25 is
        // stored as 191, and RGB is untouched.
        click(gui, alphaX, py + 24, 0);
        release(gui);
        assertEquals(191, ColorUtil.alpha(color.get()));
        assertEquals(rgb, color.get() & 0xFFFFFF);

        // The sync button re-links the colour to the theme's primary while keeping alpha 191, and
        // the restored flag is written to the file.
        click(gui, px + 188 + 60, py + 96 - 10, 0); // "Синхр. с темой"
        assertTrue(color.synced());
        assertEquals(ColorUtil.withAlpha(ThemeManager.primary(), 191), color.color());
        assertTrue(saved("HitColor").getAsJsonObject("settings").getAsJsonObject(color.name).get("sync").getAsBoolean());
        color.reset();
    }

    @Test
    void pipetteAppliesTheScreenColourOnLeftClickAndAnyOtherClickCancels() throws IOException {
        TestClient.frames(1);
        int sky = TestClient.pixel(0, 0) & 0xFFFFFF; // the cursor rests at 0,0: no GLFW events are polled
        Module hitColor = ModuleManager.get(HitColor.class);
        ColorSetting color = (ColorSetting) hitColor.settings().get(0);
        int before = color.get();
        ClickGui gui = open(0, hitColor, color);
        float pipX = SX + 188 + 30, pipY = card(1) + 56 + 28 + 8 + 96 - 44 + 10;

        click(gui, pipX, pipY, 0);
        TestClient.frames(1);
        // A right click ends the armed pipette, so the left click after it is just a click outside
        // the window.
        click(gui, 20, 200, 1);
        click(gui, 20, 200, 0); // outside the window: the pipette is gone, nothing happens
        assertEquals(before, color.get());
        assertTrue(color.synced());

        TestClient.frames(1);
        click(gui, pipX, pipY, 0);
        TestClient.frames(1);
        // Armed again, a left click takes the pixel under the pointer, still at 0,0. The result is
        // the sky colour with the old alpha, and sync turns off.
        click(gui, 20, 200, 0);
        assertEquals(ColorUtil.withAlpha(sky, ColorUtil.alpha(before)), color.get());
        assertFalse(color.synced());
        assertFalse(saved("HitColor").getAsJsonObject("settings").getAsJsonObject(color.name).get("sync").getAsBoolean());
        color.reset();
        color.setSynced(true);
    }

    @Test
    void typingSearchesNamesAndDescriptionsAndBackspaceAndEscClear() {
        ClickGui gui = open(0, null, null);
        Module watermark = ModuleManager.get(Watermark.class), totem = ModuleManager.get(TotemPopFx.class);
        List<Boolean> states = states();
        // "fpsx" matches no name or description, so card 0 is empty and the click changes nothing.
        type(gui, "fpsx");
        TestClient.frames(1);
        click(gui, LX + 100, card(0) + 24, 0);
        assertEquals(states, states()); // no result

        // Backspace leaves "fps", which matches only Watermark; the later click on card 1 hits an
        // empty slot and changes nothing.
        key(gui, GLFW.GLFW_KEY_BACKSPACE, 0);
        TestClient.frames(1);
        click(gui, LX + 100, card(0) + 24, 0); // "FPS" is only in Watermark's description
        assertNotEquals(states.get(ModuleManager.all().indexOf(watermark)), watermark.isEnabled());
        click(gui, LX + 100, card(0) + 24, 0);
        click(gui, LX + 100, card(1) + 24, 0);
        assertEquals(states, states());

        // Ctrl+Backspace must remove "fps" entirely, or the query would not find TotemPopFx on
        // card 0 after "totem" is typed.
        key(gui, GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_MOD_CONTROL);
        type(gui, "totem");
        TestClient.frames(1);
        click(gui, LX + 100, card(0) + 24, 0);
        assertNotEquals(states.get(ModuleManager.all().indexOf(totem)), totem.isEnabled());
        click(gui, LX + 100, card(0) + 24, 0);

        // With a query present, Escape clears it instead of closing, and the Combat list comes
        // back.
        key(gui, GLFW.GLFW_KEY_ESCAPE, 0);
        settle();
        assertSame(gui, TestClient.mc.field_1755);
        Module first = ModuleManager.byCategory(Category.COMBAT).get(0);
        click(gui, LX + 100, card(0) + 24, 0); // the tab's list is back
        assertNotEquals(states.get(0), first.isEnabled());
        click(gui, LX + 100, card(0) + 24, 0);
    }

    @Test
    void theWindowDragsByItsHeader() {
        ClickGui gui = open(0, null, null);
        Module first = ModuleManager.byCategory(Category.COMBAT).get(0);
        boolean was = first.isEnabled();
        // The header is grabbed at Y + 20 and moved 40 right and 30 down. The later click at LX +
        // 70, card(1) + 19 then lands 30 in and 45 down on card 0 in its new place.
        click(gui, X + 260, Y + 20, 0);
        drag(gui, X + 300, Y + 50);
        release(gui);
        TestClient.frames(1);
        click(gui, LX + 70, card(1) + 19, 0); // was on card 1, now on card 0, moved by 40, 30
        boolean moved = first.isEnabled() != was;
        // The toggle and the window's move are both undone before the assertion, so the state is
        // restored whether or not it passes.
        click(gui, LX + 70, card(1) + 19, 0);
        click(gui, X + 300, Y + 50, 0);
        drag(gui, X + 260, Y + 20);
        release(gui);
        TestClient.frames(1);
        assertTrue(moved);
    }

    @Test
    void theWheelScrollsTheListWithinItsEnds() {
        ClickGui gui = open(0, null, null);
        List<Module> combat = ModuleManager.byCategory(Category.COMBAT);
        List<Boolean> states = states();
        gui.method_25401(300 * S, 200 * S, 0, -1); // 28 down
        settle();
        // Scrolled 28 down, a point 52 below card 0's unscrolled top is 80 into the list, which is
        // 24 into card 1.
        click(gui, LX + 100, card(0) + 52, 0); // the gap under card 0 unscrolled
        assertNotEquals(states.get(1), combat.get(1).isEnabled());
        click(gui, LX + 100, card(0) + 52, 0);

        for (int i = 0; i < 5; i++) gui.method_25401(300 * S, 200 * S, 0, -1);
        settle(); // 6 cards of 56 in a 304 list: at most 40
        // Once the list rests at its 40 end, card(5) − 40 + 24 is the middle of the last card.
        click(gui, LX + 100, card(5) - 40 + 24, 0);
        assertNotEquals(states.get(5), combat.get(5).isEnabled());
        click(gui, LX + 100, card(5) - 40 + 24, 0);

        // Ten steps up overshoot the top and must stop at 0, so 4 below card 0's top hits card 0
        // again.
        gui.method_25401(300 * S, 200 * S, 0, 10);
        settle();
        click(gui, LX + 100, card(0) + 4, 0);
        assertNotEquals(states.get(0), combat.get(0).isEnabled());
        click(gui, LX + 100, card(0) + 4, 0);
        assertEquals(states, states());
    }

    @Test
    void aTabsScrollOutlivesAReopenAndAVisitToAShorterTab() {
        ClickGui gui = open(0, null, null);
        List<Module> combat = ModuleManager.byCategory(Category.COMBAT);
        List<Boolean> states = states();
        // Six steps of 28 would reach 168, so the list is pinned at its end.
        for (int i = 0; i < 6; i++) gui.method_25401(300 * S, 200 * S, 0, -1);
        settle(); // at the end, 40 down
        TestClient.mc.method_1507(null);
        // A new GUI on the same tab must reopen at the scroll left by the previous one.
        gui = open(0, null, null);
        click(gui, LX + 100, card(5) - 40 + 24, 0);
        boolean reopened = states.get(5) != combat.get(5).isEnabled();
        click(gui, LX + 100, card(5) - 40 + 24, 0);

        click(gui, X + 80, Y + 96 + 32 + 14, 0); // "Visuals", whose 5 cards don't scroll
        TestClient.frames(1);
        click(gui, X + 80, Y + 96 + 14, 0); // back to "Combat"
        settle();
        // Visiting the shorter Visuals tab must not have clamped Combat's stored scroll.
        click(gui, LX + 100, card(5) - 40 + 24, 0);
        boolean returned = states.get(5) != combat.get(5).isEnabled();
        click(gui, LX + 100, card(5) - 40 + 24, 0);
        // Scrolls back to the top so that later tests open Combat unscrolled.
        gui.method_25401(300 * S, 200 * S, 0, 10);
        settle();
        assertEquals(states, states());
        assertTrue(reopened);
        assertTrue(returned);
    }

    @Test
    void escOrRightShiftClosesTheGuiAfterTheAnimationAndSaves() throws IOException {
        for (int key : new int[] {GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_RIGHT_SHIFT}) {
            ClickGui gui = open(0, null, null);
            // The file is deleted first, so its reappearance shows the key press saved it at once.
            Files.delete(CONFIG);
            key(gui, key, 0);
            assertTrue(Files.exists(CONFIG));
            // One frame later the GUI must still be the current screen while it animates out; the
            // loop then gives it up to 200 frames to leave.
            TestClient.frames(1);
            assertSame(gui, TestClient.mc.field_1755);
            for (int i = 0; i < 200 && TestClient.mc.field_1755 == gui; i++) TestClient.frames(1);
            assertNull(TestClient.mc.field_1755);
        }
    }
}
