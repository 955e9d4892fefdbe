package dev.talladex.modules;

import dev.talladex.TestClient;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.setting.Setting;
import dev.talladex.util.Anim;

import java.nio.ByteBuffer;

import net.minecraft.class_1309;
import net.minecraft.class_745;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Whole-framebuffer captures in GUI coordinates, frames for a span of animation time, settings by name, the other player. */
public final class Shots {
    private Shots() {}

    /** The main framebuffer as ARGB, rows from the top. */
    public static int[] grab() {
        var fb = TestClient.mc.method_1522();
        int w = fb.field_1482, h = fb.field_1481;
        ByteBuffer b = BufferUtils.createByteBuffer(w * h * 4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fb.field_1476);
        GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = ((h - 1 - y) * w + x) * 4;
                out[y * w + x] = (b.get(i + 3) & 255) << 24 | (b.get(i) & 255) << 16 | (b.get(i + 1) & 255) << 8 | b.get(i + 2) & 255;
            }
        return out;
    }

    /** Pixel of a capture at GUI coordinates. */
    static int at(int[] shot, float gx, float gy) {
        var fb = TestClient.mc.method_1522();
        int s = (int) TestClient.mc.method_22683().method_4495();
        int x = Math.max(0, Math.min(fb.field_1482 - 1, (int) (gx * s)));
        int y = Math.max(0, Math.min(fb.field_1481 - 1, (int) (gy * s)));
        return shot[y * fb.field_1482 + x];
    }

    /** Largest channel difference of two colours. */
    static int dist(int a, int b) {
        int d = 0;
        for (int k = 0; k < 24; k += 8) d = Math.max(d, Math.abs((a >> k & 255) - (b >> k & 255)));
        return d;
    }

    /** Framebuffer pixels inside the GUI rectangle whose colour differs by more than 24 between two captures. */
    static int diff(int[] a, int[] b, float x, float y, float w, float h) {
        var fb = TestClient.mc.method_1522();
        int s = (int) TestClient.mc.method_22683().method_4495(), n = 0;
        for (int py = Math.max(0, (int) (y * s)); py < Math.min(fb.field_1481, (int) ((y + h) * s)); py++)
            for (int px = Math.max(0, (int) (x * s)); px < Math.min(fb.field_1482, (int) ((x + w) * s)); px++)
                if (dist(a[py * fb.field_1482 + px], b[py * fb.field_1482 + px]) > 24) n++;
        return n;
    }

    /** Frames until the animations have advanced that long (their time runs slower than real time on slow frames). */
    static void settle(long ms) {
        float t = 0;
        do {
            TestClient.frames(1);
            t += Anim.dt();
        } while (t * 1000 < ms);
    }

    /** Every module off with its settings at their defaults, and the other player unhurt, without absorption. */
    static class_1309 reset() {
        ModuleManager.all().forEach(m -> {
            m.setEnabled(false);
            m.settings().forEach(Setting::reset);
        });
        class_1309 s = sparring();
        s.health = 20;
        s.absorption = 0;
        s.field_6235 = 0;
        return s;
    }

    static class_1309 sparring() {
        for (var e : TestClient.mc.field_1687.method_18112()) if (e instanceof class_745 p) return p;
        throw new IllegalStateException();
    }

    /** A left click on the other player, as the loop turns it into an attack on the next tick. */
    static void attack() {
        TestClient.mouseDown(0);
        TestClient.ticks(1);
        TestClient.mouseUp(0);
    }

    @SuppressWarnings("unchecked")
    static <S extends Setting<?>> S setting(Module m, String name) {
        return (S) m.settings().stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }
}
