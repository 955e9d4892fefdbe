/*
 * Drives the HUD editor end to end inside a started test client. It opens the editor, clicks
 * toolbar chips, and drags the TargetHud widget by sending mouse events straight to the screen. It
 * then checks module positions, enabled state, rendered pixels and the JSON config on disk. chip
 * rebuilds the toolbar layout so presses land on a label's centre, while grab and moveTo turn a
 * wanted left-top corner into a cursor point at the widget's middle. Each test starts from what
 * closeScreen leaves: method_1507 given null and every HUD module's position reset. Several tests
 * delete the config first, so its reappearance proves a save.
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
import dev.talladex.module.HudModule;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.hud.ArmorPotionHud;
import dev.talladex.modules.hud.Coords;
import dev.talladex.modules.hud.Keystrokes;
import dev.talladex.modules.hud.TargetHud;
import dev.talladex.render.Fonts;
import dev.talladex.render.TTFont;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class HudEditorTest {
    /**
     * Action chip labels in the order the toolbar lays them out after the module chips; chip
     * matches on this exact text and order, and the test names call them the grid, reset and done
     * actions.
     */
    static final String[] ACTIONS = {"Сетка", "Сброс", "Готово"};
    /**
     * Set once in start; saved parses it and tests delete it so that a new file shows a save
     * happened.
     */
    static Path CONFIG;
    /**
     * The one widget the grab and moveTo helpers act on.
     */
    static HudModule target;

    @BeforeAll
    static void start() {
        TestClient.start();
        CONFIG = FabricLoader.getInstance().getConfigDir().resolve("talladex.json");
        target = ModuleManager.get(TargetHud.class);
    }

    @AfterEach
    void closeScreen() {
        TestClient.mc.method_1507(null);
        // Drags and the reset action change positions, so each test puts every HUD module back
        // before the next one opens the editor.
        for (HudModule m : ModuleManager.hud()) m.resetPos();
    }

    static HudEditorScreen open() {
        HudEditorScreen editor = new HudEditorScreen(null);
        TestClient.mc.method_1507(editor);
        ClickGuiTest.settle(); // the toolbar has slid in
        return editor;
    }

    /** Centre of a toolbar chip (a HUD module's name or an action), laid out as the toolbar does. */
    static float[] chip(String label) {
        TTFont f = Fonts.semibold(7.5f);
        // The toolbar width starts at 22 units of fixed padding; each module chip then adds its
        // text width plus 26 and each action adds its text width plus 30.
        float w = 8 + 12 - 6 + 8, x = 8;
        for (HudModule m : ModuleManager.hud()) w += f.width(m.name) + 26;
        for (String a : ACTIONS) w += f.width(a) + 30;
        float vw = TestClient.mc.method_22683().method_4486(), vh = TestClient.mc.method_22683().method_4502();
        // The toolbar shrinks only when it would not fit with 12 px on each side: if vw is 640 and
        // w is 700, s is 616/700 = 0.88 and left is (640 - 616)/2 = 12. It sits 48*s above the
        // bottom.
        float s = Math.min(1f, (vw - 24) / w), left = (vw - w * s) / 2f, top = vh - 48 * s;
        for (HudModule m : ModuleManager.hud()) {
            // A module chip's centre is its text centre plus 10 units of inset, scaled from the
            // toolbar's left; every chip's centre is 16*s below the toolbar's top.
            if (m.name.equals(label)) return new float[] {left + (x + f.width(label) / 2 + 10) * s, top + 16 * s};
            x += f.width(m.name) + 26;
        }
        // A 12-unit gap separates the module chips from the actions, whose inset is 12 rather than
        // 10.
        x += 12;
        for (String a : ACTIONS) {
            if (a.equals(label)) return new float[] {left + (x + f.width(label) / 2 + 12) * s, top + 16 * s};
            x += f.width(a) + 30;
        }
        throw new IllegalArgumentException(label);
    }

    static void press(HudEditorScreen editor, String label) {
        float[] c = chip(label);
        // Presses button 0 at the chip's centre; nothing is released, and the asserts read the
        // effect right after this press.
        editor.method_25402(c[0], c[1], 0);
    }

    /** Grabs the TargetHUD widget at its centre; then {@link #moveTo} sets where its left top goes. */
    static void grab(HudEditorScreen editor) {
        // Pressing at the centre makes the grab offset half the widget's size, which moveTo adds
        // back, so the left top lands exactly at the requested point when nothing snaps.
        editor.method_25402(target.x() + target.width / 2, target.y() + target.height / 2, 0);
    }

    static void moveTo(HudEditorScreen editor, float x, float y) {
        // Both deltas are zero; the asserts that follow expect the widget to follow the absolute
        // cursor point alone.
        editor.method_25403(x + target.width / 2, y + target.height / 2, 0, 0, 0);
    }

    static JsonObject saved(String module) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject()
                .getAsJsonObject("modules").getAsJsonObject(module);
    }

    /** The guide line is rose red (0xF43F5E); the editor's backdrop there is blue-grey. */
    static boolean guideAt(float x, float y) {
        int c = TestClient.pixel(x, y);
        // Counts as guide when red is above 200 and green is below 100; blue is not checked.
        return (c >> 16 & 255) > 200 && (c >> 8 & 255) < 100;
    }

    static void closeBackTo(Object screen) {
        Object editor = TestClient.mc.field_1755;
        // One frame is not enough to close, so the same object must still be there.
        TestClient.frames(1);
        assertSame(editor, TestClient.mc.field_1755); // still fading out
        // Steps at most 200 frames, so a screen that never goes away fails the assertion below
        // rather than hanging the test.
        for (int i = 0; i < 200 && TestClient.mc.field_1755 == editor; i++) TestClient.frames(1);
        assertSame(screen, TestClient.mc.field_1755);
    }

    @Test
    void theGuisHudEditorTabOpensItAndDoneClosesBackToTheGuiAndSaves() throws IOException {
        TestClient.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.run(1);
        ClickGuiTest.settle();
        ClickGui gui = assertInstanceOf(ClickGui.class, TestClient.mc.field_1755);
        class_1041 w = TestClient.mc.method_22683();
        // Recomputes the ClickGui's scale so the tab can be hit. For a 640×360 window where the
        // first cap is not the smallest, s is min(624/576, 344/368) ≈ 0.935.
        float s = Math.min((float) Math.min(1.25, 2.0 / w.method_4495()),
                Math.min((w.method_4486() - 16) / 576f, (w.method_4502() - 16) / 368f));
        // Panel origin in scaled units, centred and at least 8 from the top. With the values
        // above, x = round((684.7 - 576)/2) = 54 and y = round(8.56) = 9.
        float x = Math.round((w.method_4486() / s - 576) / 2f), y = Math.round(Math.max(8, (w.method_4502() / s - 368) / 2f));
        // Deleted before the tab is clicked, so the file's existence afterwards proves that
        // opening the editor saved.
        Files.delete(CONFIG);
        // Panel point 80 across and 96 + 5·32 + 14 down, scaled to screen pixels; the test's name
        // calls this the HUD editor tab.
        gui.method_25402((x + 80) * s, (y + 96 + 5 * 32 + 14) * s, 0);
        HudEditorScreen editor = assertInstanceOf(HudEditorScreen.class, TestClient.mc.field_1755);
        assertTrue(Files.exists(CONFIG));

        ClickGuiTest.settle();
        // Deleted again so the done press has to write the file itself.
        Files.delete(CONFIG);
        press(editor, "Готово");
        assertTrue(Files.exists(CONFIG));
        closeBackTo(gui);
    }

    @Test
    void draggingMovesAWidgetAndSnapsToScreenEdgesCentreAndOtherWidgetsWithAGuide() throws IOException {
        HudEditorScreen editor = open();
        grab(editor);
        moveTo(editor, 380, 140); // nothing within 4 px
        assertEquals(380, target.x(), 0.01f);
        assertEquals(140, target.y(), 0.01f);
        TestClient.frames(1);
        // Without a snap, no guide is drawn at the screen's centre column.
        assertFalse(guideAt(320, 100));

        moveTo(editor, 320 - target.width / 2 + 2, 140); // centre 2 px right of the screen's
        assertEquals(320 - target.width / 2, target.x(), 0.01f);
        TestClient.frames(1);
        assertTrue(guideAt(320, 100));

        moveTo(editor, 2000, 140); // held on screen, then onto the line 4 px in from the edge
        // fx stores the left edge as a fraction of the 640-wide screen, so it is scaled back to
        // pixels before comparing.
        assertEquals(640 - 4 - target.width, target.fx * 640, 0.01f);

        HudModule armor = ModuleManager.get(ArmorPotionHud.class), keys = ModuleManager.get(Keystrokes.class);
        moveTo(editor, armor.x() + 2, keys.y() + 2); // left onto Armor & Potions, top onto Keystrokes
        assertEquals(armor.x(), target.x(), 0.01f);
        assertEquals(keys.y(), target.y(), 0.01f);
        editor.method_25406(0, 0, 0);
        // Releasing the drag saves, and the saved x is the fraction fx rather than the pixel
        // position.
        assertEquals(target.fx, saved(target.name).get("x").getAsFloat());
    }

    /** Presses or releases the real left shift key (xdotool, to the focused window) and waits for GLFW to see it. */
    static void leftShift(boolean down) throws Exception {
        new ProcessBuilder("xdotool", down ? "keydown" : "keyup", "Shift_L").start().waitFor();
        // Allows 3 seconds for the synthetic key to arrive, polling every 10 ms.
        long window = TestClient.mc.method_22683().method_4490(), end = System.nanoTime() + 3_000_000_000L;
        int want = down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        do {
            Thread.sleep(10);
            GLFW.glfwPollEvents();
        } while (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) != want && System.nanoTime() < end);
        assertEquals(want, GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT), "xdotool's Shift_L did not reach the window");
    }

    @Test
    void withLeftShiftHeldADragDoesNotSnap() throws Exception {
        HudEditorScreen editor = open();
        leftShift(true);
        try {
            grab(editor);
            moveTo(editor, 320 - target.width / 2 + 2, 140);
            editor.method_25406(0, 0, 0);
        } finally {
            leftShift(false);
        }
        // The unsnapped point, still 2 px right of centre.
        assertEquals(320 - target.width / 2 + 2, target.x(), 0.01f);
    }

    @Test
    void aToolbarChipTogglesItsModuleAndSaves() throws IOException {
        HudEditorScreen editor = open();
        HudModule coords = ModuleManager.get(Coords.class);
        boolean was = coords.isEnabled();
        press(editor, coords.name);
        assertNotEquals(was, coords.isEnabled());
        // The toggle is written to the config at once, without closing the editor.
        assertEquals(!was, saved(coords.name).get("enabled").getAsBoolean());
        TestClient.frames(1);
        // Pressing again restores the module, since closeScreen only resets positions.
        press(editor, coords.name);
        assertEquals(was, coords.isEnabled());
    }

    @Test
    void gridTogglesResetRestoresPositionsAndSavesAndEscClosesAndSaves() throws IOException {
        HudEditorScreen editor = open();
        assertNotEquals(TestClient.pixel(160, 160), TestClient.pixel(168, 160)); // a grid dot
        // Hiding the grid makes the two sample pixels match the plain backdrop.
        press(editor, "Сетка");
        TestClient.frames(1);
        assertEquals(TestClient.pixel(160, 160), TestClient.pixel(168, 160));
        press(editor, "Сетка");
        TestClient.frames(1);
        assertNotEquals(TestClient.pixel(160, 160), TestClient.pixel(168, 160));

        grab(editor);
        moveTo(editor, 380, 140);
        editor.method_25406(0, 0, 0);
        // A dragged widget is no longer in its automatic position.
        assertFalse(target.auto());
        TestClient.frames(1);
        press(editor, "Сброс");
        for (HudModule m : ModuleManager.hud()) assertTrue(m.auto(), m.name);
        // Reset stores -1 for x rather than a position.
        assertEquals(-1, saved(target.name).get("x").getAsFloat());

        Files.delete(CONFIG);
        // Escape must save as well, shown by the file coming back after the delete.
        editor.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertTrue(Files.exists(CONFIG));
        closeBackTo(null);
        assertNull(TestClient.mc.field_1755);
    }
}
