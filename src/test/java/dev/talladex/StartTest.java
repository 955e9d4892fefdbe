/*
 * Starts the shared client and checks what start leaves behind: the GUI, zoom and freelook key
 * bindings with their names, category and default keys, 22 registered modules, and a talladex.json
 * in the config directory. It then drives ticks and frames to check two cases. A right shift press
 * opens ClickGui from the state start leaves, but leaves a class_442 screen that was just set
 * through method_1507 in place.
 */
package dev.talladex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talladex.gui.ClickGui;
import dev.talladex.module.ModuleManager;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class StartTest {
    @BeforeAll
    static void start() {
        TestClient.start();
    }

    @Test
    void startRegistersKeysModulesAndConfigAndRightShiftOpensTheGui() {
        assertEquals("key.talladex.gui", TallaDex.GUI_KEY.method_1431());
        assertEquals("key.categories.talladex", TallaDex.ZOOM_KEY.method_1423());
        assertTrue(TallaDex.GUI_KEY.method_1417(GLFW.GLFW_KEY_RIGHT_SHIFT, 0));
        assertTrue(TallaDex.ZOOM_KEY.method_1417(GLFW.GLFW_KEY_C, 0));
        assertTrue(TallaDex.FREELOOK_KEY.method_1417(GLFW.GLFW_KEY_LEFT_ALT, 0));
        assertEquals(22, ModuleManager.all().size());
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("talladex.json")));

        // TestClient.press only hands the key to the bindings; the screen change is looked for
        // after the following tick and frame, which run(1) supplies.
        TestClient.run(2);
        TestClient.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.run(1);
        assertInstanceOf(ClickGui.class, TestClient.mc.field_1755);

        class_442 title = new class_442();
        TestClient.mc.method_1507(title);
        TestClient.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        TestClient.run(1);
        assertSame(title, TestClient.mc.field_1755);
        // The client is shared by every test class in the JVM, so the screen is cleared again
        // rather than left as class_442.
        TestClient.mc.method_1507(null);
    }
}
