// Stand-in for the game's MinecraftClient (class_310): the window, the main framebuffer, options,
// keyboard input, the flat world with its two players, 20 ticks a second and a frame loop.
package net.minecraft;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public class class_310 {
    private static final double BLOCK_REACH = 4.5, ENTITY_REACH = 3.0;

    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690;
    public class_239 field_1765;
    public class_757 field_1773;
    public final File field_1697;
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();
    private final class_4074 spriteManager = new class_4074();
    private class_634 networkHandler;
    final class_312 mouse;
    private volatile boolean running = true;
    private float tickDelta;
    float lastFrameDuration;
    private int fps, frames;
    private long fpsStart = System.nanoTime();

    public class_310(File runDirectory) {
        instance = this;
        field_1697 = runDirectory;
        window = new class_1041(1280, 720, "TallaDex");
        framebuffer = new class_276(window.method_4489(), window.method_4506());
        field_1690 = new class_315();
        mouse = new class_312(this);
        long h = window.method_4490();
        GLFW.glfwSetKeyCallback(h, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(h, (w, codepoint) -> {
            if (field_1755 != null) field_1755.method_25400((char) codepoint, 0);
        });
        GLFW.glfwSetMouseButtonCallback(h, mouse::method_1601);
        GLFW.glfwSetCursorPosCallback(h, mouse::method_1600);
        GLFW.glfwSetScrollCallback(h, mouse::method_1598);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_276 method_1522() { return framebuffer; }
    public class_1041 method_22683() { return window; }
    public class_1060 method_1531() { return textureManager; }
    public class_634 method_1562() { return networkHandler; }
    public class_4074 method_18505() { return spriteManager; }
    public float method_1488() { return tickDelta; }
    public int method_47599() { return fps; }

    /** createIntegratedServerLoader */
    public class_7196 method_41735() {
        return new class_7196(this);
    }

    /** scheduleStop */
    public void method_1592() {
        running = false;
    }

    /** joins the flat world, as the integrated server would hand it over */
    public void joinWorld() {
        field_1687 = new class_638(class_1937.field_25179);
        field_1724 = new class_746(field_1687, "Player");
        field_1724.setPos(0.5, class_1937.GROUND_Y, 0.5);
        field_1724.onGround = true;
        class_745 other = new class_745(field_1687, "Sparring");
        other.setPos(0.5, class_1937.GROUND_Y, 3.5);
        other.yaw = 180f;
        other.onGround = true;
        field_1687.addEntity(field_1724);
        field_1687.addEntity(other);
        networkHandler = new class_634(this);
        method_1507(null);
    }

    private void onKey(int key, int scancode, int action, int mods) {
        if (field_1755 != null) {
            if (action != GLFW.GLFW_RELEASE) field_1755.method_25404(key, scancode, mods);
            return;
        }
        class_304.method_1416(class_3675.class_307.field_1668, key, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS) class_304.method_1420(class_3675.class_307.field_1668, key);
    }

    /** tick */
    public void method_1574() {
        if (field_1687 != null && field_1724 != null) {
            updateCrosshairTarget();
            while (field_1690.field_1886.method_1436()) doAttack();
            while (field_1690.field_1904.method_1436()) {
                // nothing to use here
            }
            field_1687.method_18116();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** the attack as the client sends it and the server applies it */
    private void doAttack() {
        if (field_1765 instanceof class_3966 hit) {
            class_1297 target = hit.method_17782();
            class_1269 r = AttackEntityCallback.EVENT.invoker().interact(field_1724, field_1687, class_1268.field_5808, target, hit);
            if (r == class_1269.field_5811 && target instanceof class_1309 living) living.damage(2f);
        }
        field_1724.lastAttackedTicks = 0;
    }

    /** the other player within reach along the look, else the ground block looked at */
    private void updateCrosshairTarget() {
        class_746 p = field_1724;
        class_243 eye = new class_243(p.x, p.method_23320(), p.z);
        Vector3f look = new Vector3f(0, 0, 1).rotateX((float) Math.toRadians(p.pitch)).rotateY((float) Math.toRadians(-p.yaw));
        class_1297 best = null;
        double bestT = ENTITY_REACH;
        for (class_1297 e : field_1687.method_18112()) {
            if (e == p || !(e instanceof class_1309)) continue;
            double t = intersect(e.method_5829(), eye, look);
            if (t >= 0 && t < bestT) {
                best = e;
                bestT = t;
            }
        }
        if (best != null) {
            field_1765 = new class_3966(best, new class_243(eye.field_1352 + look.x * bestT, eye.field_1351 + look.y * bestT, eye.field_1350 + look.z * bestT));
            return;
        }
        double t = look.y < 0 ? (class_1937.GROUND_Y - eye.field_1351) / look.y : -1;
        boolean hitGround = t >= 0 && t <= BLOCK_REACH;
        if (!hitGround) t = BLOCK_REACH;
        class_243 at = new class_243(eye.field_1352 + look.x * t, eye.field_1351 + look.y * t, eye.field_1350 + look.z * t);
        field_1765 = new class_3965(at, new class_2338((int) Math.floor(at.field_1352), class_1937.GROUND_Y - 1,
                (int) Math.floor(at.field_1350)), !hitGround);
    }

    /** distance along the ray to the box, or -1 */
    private static double intersect(class_238 b, class_243 o, Vector3f d) {
        double[] min = {b.field_1323, b.field_1322, b.field_1321}, max = {b.field_1320, b.field_1325, b.field_1324};
        double[] org = {o.field_1352, o.field_1351, o.field_1350}, dir = {d.x, d.y, d.z};
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < 1e-9) {
                if (org[i] < min[i] || org[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - org[i]) / dir[i], t2 = (max[i] - org[i]) / dir[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }

    /** render: one frame into the main framebuffer, then shown in the window */
    public void method_1523(boolean tick) {
        framebuffer.method_1235(true);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        field_1773.method_3192(tickDelta, System.nanoTime(), tick);
        framebuffer.method_1237(window.method_4489(), window.method_4506());
        GLFW.glfwSwapBuffers(window.method_4490());
        frames++;
        long now = System.nanoTime();
        if (now - fpsStart >= 1_000_000_000L) {
            fps = frames;
            frames = 0;
            fpsStart = now;
        }
    }

    /** run: until scheduleStop or the window closes, then stop */
    public void method_1514() {
        long last = System.nanoTime();
        float partial = 0;
        while (running && !GLFW.glfwWindowShouldClose(window.method_4490())) {
            GLFW.glfwPollEvents();
            long now = System.nanoTime();
            lastFrameDuration = (now - last) / 50_000_000f;
            last = now;
            partial += lastFrameDuration;
            int ticks = Math.min(10, (int) partial);
            partial -= ticks;
            for (int i = 0; i < ticks && running; i++) method_1574();
            tickDelta = partial;
            method_1523(ticks > 0);
            long spare = 16_000_000L - (System.nanoTime() - now);
            if (spare > 0) {
                try {
                    Thread.sleep(spare / 1_000_000L);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        method_1490();
    }

    /** stop */
    public void method_1490() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        GLFW.glfwDestroyWindow(window.method_4490());
        GLFW.glfwTerminate();
    }
}
