package dev.talladex;

import java.nio.ByteBuffer;
import java.nio.file.Files;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.client.main.Main;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Starts the client once per test JVM through the start's own code (run directory in a temporary
 * folder, so the config starts absent), then drives it: ticks and frames of its loop, and keys and
 * mouse buttons as the stand-in's input dispatch hands them to the key bindings.
 */
public final class TestClient {
    private TestClient() {}

    public static class_310 mc;

    public static synchronized class_310 start() {
        if (mc == null) {
            try {
                mc = Main.start(Files.createTempDirectory("talladex").toFile());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return mc;
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.method_1574();
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) mc.method_1523(true);
    }

    /** n ticks, each followed by a frame. */
    public static void run(int n) {
        for (int i = 0; i < n; i++) {
            mc.method_1574();
            mc.method_1523(true);
        }
    }

    public static void keyDown(int key) {
        class_304.method_1416(class_3675.class_307.field_1668, key, true);
        class_304.method_1420(class_3675.class_307.field_1668, key);
    }

    public static void keyUp(int key) {
        class_304.method_1416(class_3675.class_307.field_1668, key, false);
    }

    public static void press(int key) {
        keyDown(key);
        keyUp(key);
    }

    public static void mouseDown(int button) {
        class_304.method_1416(class_3675.class_307.field_1672, button, true);
        class_304.method_1420(class_3675.class_307.field_1672, button);
    }

    public static void mouseUp(int button) {
        class_304.method_1416(class_3675.class_307.field_1672, button, false);
    }

    /** ARGB of the main framebuffer at GUI coordinates (origin top-left). */
    public static int pixel(float x, float y) {
        double s = mc.method_22683().method_4495();
        ByteBuffer b = BufferUtils.createByteBuffer(4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mc.method_1522().field_1476);
        GL11.glReadPixels((int) (x * s), mc.method_1522().field_1481 - 1 - (int) (y * s), 1, 1,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
        return (b.get(3) & 255) << 24 | (b.get(0) & 255) << 16 | (b.get(1) & 255) << 8 | b.get(2) & 255;
    }
}
