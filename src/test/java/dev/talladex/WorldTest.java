/*
 * Tests the World modules by weaving each mixin into a fresh subclass of its target with Weaver
 * and calling the handlers with hand-built CallbackInfo objects. It then reads cancellation and
 * return values, as Mixin's injection would see them. Easing is driven by real frames: settle runs
 * at least 15 frames and 1.5 s, and nextFrame draws one frame after 30 ms. Tests needing the
 * player's woven hooks swap a woven player into the client and restore the real one in finally.
 * The gamma option, world time, current world, keys and settings are also put back there.
 * NoHurtCam and Freelook are expected on when their tests begin.
 */
package dev.talladex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.mixin.BackgroundRendererMixin;
import dev.talladex.mixin.CameraMixin;
import dev.talladex.mixin.EntityMixin;
import dev.talladex.mixin.GameRendererMixin;
import dev.talladex.mixin.InGameOverlayRendererMixin;
import dev.talladex.mixin.LightmapTextureManagerMixin;
import dev.talladex.mixin.MouseMixin;
import dev.talladex.mixin.SimpleOptionMixin;
import dev.talladex.mixin.WorldMixin;
import dev.talladex.mixin.WorldRendererMixin;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.Shots;
import dev.talladex.modules.world.CustomSky;
import dev.talladex.modules.world.Freelook;
import dev.talladex.modules.world.Fullbright;
import dev.talladex.modules.world.NoHurtCam;
import dev.talladex.modules.world.SmoothZoom;

import java.lang.reflect.Field;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_315;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4603;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_7172;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_758;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The World modules through the mixins that reach them, called as Mixin would call their handlers. */
class WorldTest {
    static class_310 mc;
    /**
     * Captured once at start, so restorePlayer can always return the client's own player after a
     * woven one has replaced it.
     */
    static class_746 realPlayer;

    @BeforeAll
    static void start() {
        mc = TestClient.start();
        realPlayer = mc.field_1724;
        TestClient.frames(1); // the animation clock starts with the first frame
    }

    /** Frames until the modules' easing has settled: 1.5 s of animation time (a frame counts 0.1 s at most). */
    static void settle(Runnable eachFrame) {
        long end = System.currentTimeMillis() + 1500;
        // Both limits must be reached. Fast frames count their real time, so the 1.5 s clock
        // bounds them. Slow frames count at most 0.1 s each, so 15 of them still add up to 1.5 s
        // of animation.
        for (int n = 0; n < 15 || System.currentTimeMillis() < end; n++) {
            TestClient.frames(1);
            eachFrame.run();
        }
    }

    /** One frame 30 ms after the last, so the easing moves a visible step. */
    static void nextFrame() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        TestClient.frames(1);
    }

    /** A local player with EntityMixin woven in, standing where the real one stands; undone by {@link #restorePlayer}. */
    static class_746 wovenLocalPlayer() {
        // The woven player is built with the current world and "Player" through the matching
        // class_746 constructor, then placed on the ground where the real player stands.
        class_746 real = mc.field_1724, p = Weaver.weave(EntityMixin.class, class_746.class, mc.field_1687, "Player");
        p.setPos(real.x, real.y, real.z);
        p.onGround = true;
        // Installing it as the client's player is what lets the module code, which reads the
        // client's player, see the woven one.
        mc.field_1724 = p;
        return p;
    }

    static void restorePlayer() {
        mc.field_1724 = realPlayer;
    }

    @Test
    void fullbrightBoostsTheGammaOnlyInsideTheLightmapUpdateFadingInAndOut() throws Exception {
        Fullbright fullbright = ModuleManager.get(Fullbright.class);
        class_765 lightmap = Weaver.weave(LightmapTextureManagerMixin.class, class_765.class);
        // Two woven options, both holding 0.5. One replaces the options' gamma option below; the
        // other stays outside and shows that only that one is touched.
        class_7172<?> gamma = Weaver.weave(SimpleOptionMixin.class, class_7172.class, 0.5);
        class_7172<?> other = Weaver.weave(SimpleOptionMixin.class, class_7172.class, 0.5);
        // the handler only touches the options' own gamma option, so the woven one takes its place
        Field field = null;
        // The loop keeps the last class_7172 field declared on class_315. The assertSame after the
        // swap checks that it is the one method_42473 returns.
        for (Field f : class_315.class.getDeclaredFields()) if (f.getType() == class_7172.class) field = f;
        field.setAccessible(true);
        Object real = field.get(mc.field_1690);
        field.set(mc.field_1690, gamma);
        try {
            assertSame(gamma, mc.field_1690.method_42473());
            fullbright.setEnabled(true);
            // One frame 30 ms after enabling, so the first value is an early step of the ease-in.
            nextFrame();
            double first = (Double) inLightmap(lightmap, gamma);
            double[] full = new double[1];
            settle(() -> full[0] = (Double) inLightmap(lightmap, gamma));
            // The first step must be above the option's 0.5 but more than 1 below the settled
            // value, so the boost eases in instead of jumping.
            assertTrue(0.5 < first && first < full[0] - 1, first + " then " + full[0]);
            // The fully eased boost settles at 7.68, within 0.05.
            assertEquals(7.68, full[0], 0.05);
            // Outside the begin and end handlers, getValue is left alone and the option's own
            // value is read.
            assertNull(read(gamma), "outside the lightmap update the slider value is read");
            assertNull(inLightmap(lightmap, other), "another option");

            fullbright.setEnabled(false);
            nextFrame();
            double fading = (Double) inLightmap(lightmap, gamma);
            assertTrue(0.5 < fading && fading < full[0], "fades out: " + fading);
            settle(() -> {});
            // Faded out, the value read inside the lightmap update is the option's own 0.5 again.
            assertEquals(0.5, (Double) inLightmap(lightmap, gamma), 1e-6);
        } finally {
            fullbright.setEnabled(false);
            // The real gamma option goes back even if an assertion failed, since the options
            // object is shared with every later test.
            field.set(mc.field_1690, real);
        }
    }

    /** The value the option's getValue returns inside LightmapTextureManager.update, or null for its own. */
    static Object inLightmap(class_765 lightmap, class_7172<?> option) {
        // The begin and end handlers bracket one read, as they would bracket
        // LightmapTextureManager.update; end runs in finally so a failing read does not leave the
        // lightmap state open.
        Weaver.call(lightmap, "talladex$begin", 0f, new CallbackInfo("update", false));
        try {
            return read(option);
        } finally {
            Weaver.call(lightmap, "talladex$end", 0f, new CallbackInfo("update", false));
        }
    }

    static Object read(class_7172<?> option) {
        CallbackInfoReturnable<Object> cir = new CallbackInfoReturnable<>("getValue", true);
        Weaver.call(option, "talladex$gamma", cir);
        // An uncancelled callback means the handler let the original getValue run, which is
        // reported as null.
        return cir.isCancelled() ? cir.getReturnValue() : null;
    }

    /** A frame, then the sky through the mixin over a black main framebuffer, as renderSky reaches it. */
    static CallbackInfo drawSky(class_761 worldRenderer, class_4184 camera, Runnable fog) {
        TestClient.frames(1);
        // The frame is drawn first, then the main framebuffer is bound and cleared to opaque
        // black, so any non-black pixel comes from the sky handler.
        mc.method_1522().method_1235(true);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        // A fixed projection and an identity model-view, so the sky draw does not depend on the
        // last frame's matrices.
        RenderSystem.setProjectionMatrix(new Matrix4f().setPerspective(1.2f, 16 / 9f, 0.05f, 1024f));
        RenderSystem.getModelViewMatrix().identity();
        CallbackInfo ci = new CallbackInfo("renderSky", true);
        // The arguments follow renderSky's parameters, ending with the fog callback and a
        // cancellable CallbackInfo.
        Weaver.call(worldRenderer, "talladex$sky", new class_4587(), new Matrix4f(), 0f, camera, false, fog, ci);
        return ci;
    }

    @Test
    void customSkyStarsTwinkleEachInItsOwnPhase() throws InterruptedException {
        CustomSky sky = ModuleManager.get(CustomSky.class);
        class_761 worldRenderer = Weaver.weave(WorldRendererMixin.class, class_761.class);
        long time = mc.field_1687.timeOfDay;
        mc.field_1687.timeOfDay = 18000; // midnight
        sky.setEnabled(true);
        try {
            drawSky(worldRenderer, new class_4184(), () -> {});
            // Two sky draws 100 ms apart are compared pixel by pixel.
            int[] before = Shots.grab();
            Thread.sleep(100);
            drawSky(worldRenderer, new class_4184(), () -> {});
            int[] after = Shots.grab();
            int brighter = 0, dimmer = 0;
            // Only the lowest byte of each pixel is compared, and a change counts only past 2
            // levels either way.
            for (int i = 0; i < after.length; i++) {
                int d = (after[i] & 255) - (before[i] & 255);
                if (d > 2) brighter++;
                if (d < -2) dimmer++;
            }
            // Some stars must get brighter while others get dimmer, which a single shared phase
            // for every star could not give.
            assertTrue(brighter > 5 && dimmer > 5, brighter + " brighter, " + dimmer + " dimmer");
        } finally {
            // World time and the module are restored in finally because the world is shared with
            // later tests.
            mc.field_1687.timeOfDay = time;
            sky.setEnabled(false);
        }
    }

    @Test
    void customSkyDrawsItsSkyAndFogInTheOverworldOnlyAndClearsTheClientWorldsWeather() {
        CustomSky sky = ModuleManager.get(CustomSky.class);
        class_761 worldRenderer = Weaver.weave(WorldRendererMixin.class, class_761.class);
        class_4184 camera = new class_4184();
        class_638 overworld = mc.field_1687, nether = new class_638(class_1937.field_25180);
        int[] fogCallbacks = {0};
        Runnable fog = () -> fogCallbacks[0]++;
        sky.setEnabled(true);
        try {
            // the sky: drawn over a black frame instead of the game's, after the fog callback
            CallbackInfo ci = drawSky(worldRenderer, camera, fog);
            // Cancelled means the game's own sky is skipped, and the fog callback must have run
            // exactly once.
            assertTrue(ci.isCancelled());
            assertEquals(1, fogCallbacks[0]);
            assertNotEquals(0xFF000000, TestClient.pixel(320, 180), "sky drawn");

            // fog range: the module's, except under thick fog
            RenderSystem.setShaderFogStart(0);
            // With fog preset to 0 and 192, thick fog must keep its start at 0. Otherwise the
            // range must equal what sky.fogRange(0, 192) gives.
            RenderSystem.setShaderFogEnd(192);
            fog(camera, true);
            assertEquals(0, RenderSystem.getShaderFogStart());
            fog(camera, false);
            assertArrayEquals(sky.fogRange(0, 192), new float[] {RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd()});

            // fog colour: the clear colour the game set is tinted in the overworld
            class_758.method_3210(camera, 0f, overworld, 12, 0f);
            // The clear colour after the game's class_758.method_3210 call is the baseline; the
            // handler must then change its third component.
            float[] vanilla = clearColor();
            fogColor(camera, overworld);
            assertNotEquals(vanilla[2], clearColor()[2], 1e-4);

            // weather: cleared for the client world, not for another world
            class_638 client = Weaver.weave(WorldMixin.class, class_638.class, class_1937.field_25179);
            // A class_638 and a plain class_1937, both woven with WorldMixin. The rain and thunder
            // handlers must cancel with 0 only for the client world.
            class_1937 server = Weaver.weave(WorldMixin.class, class_1937.class, class_1937.field_25179, false);
            for (String handler : new String[] {"talladex$rain", "talladex$thunder"}) {
                CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>(handler, true);
                Weaver.call(client, handler, 0f, cir);
                assertTrue(cir.isCancelled());
                assertEquals(0f, cir.getReturnValue());
                cir = new CallbackInfoReturnable<>(handler, true);
                Weaver.call(server, handler, 0f, cir);
                assertFalse(cir.isCancelled());
            }

            // In the nether world, the sky handler must not cancel or call the fog callback, so
            // the count stays at 1. The fog colour handler must leave the clear colour as the game
            // set it.
            mc.field_1687 = nether;
            ci = new CallbackInfo("renderSky", true);
            Weaver.call(worldRenderer, "talladex$sky", new class_4587(), new Matrix4f(), 0f, camera, false, fog, ci);
            assertFalse(ci.isCancelled(), "nether keeps its own sky");
            assertEquals(1, fogCallbacks[0]);
            class_758.method_3210(camera, 0f, nether, 12, 0f);
            vanilla = clearColor();
            fogColor(camera, nether);
            assertArrayEquals(vanilla, clearColor());
        } finally {
            // The client's world goes back to the overworld in finally, since the nether world is
            // a local object.
            mc.field_1687 = overworld;
            sky.setEnabled(false);
        }
    }

    // BackgroundRenderer (class_758) is final here, so its static handlers run on the mixin class itself.
    static void fog(class_4184 camera, boolean thick) {
        // The arguments follow applyFog's parameters, with 192 as the view distance and thick
        // deciding the fog type.
        Weaver.call(BackgroundRendererMixin.class, "talladex$fog", camera, class_758.class_4596.field_20946, 192f,
                thick, 0f, new CallbackInfo("applyFog", false));
    }

    static void fogColor(class_4184 camera, class_638 world) {
        Weaver.call(BackgroundRendererMixin.class, "talladex$fogColor", camera, 0f, world, 12, 0f,
                new CallbackInfo("render", false));
    }

    static float[] clearColor() {
        var b = BufferUtils.createFloatBuffer(16);
        // GL returns the clear colour as four floats; only red, green and blue are kept.
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, b);
        return new float[] {b.get(0), b.get(1), b.get(2)};
    }

    @Test
    void smoothZoomNarrowsTheFovWhileCIsHeldScrollsSlowsTheLookAndEasesBack() {
        SmoothZoom zoom = ModuleManager.get(SmoothZoom.class);
        // A class_757 subclass with GameRendererMixin, built with the client and the current game
        // renderer's method_22975 value.
        class_757 renderer = Weaver.weave(GameRendererMixin.class, class_757.class, mc, mc.field_1773.method_22975());
        class_312 mouse = Weaver.weave(MouseMixin.class, class_312.class, mc);
        // An entity that is not the local player, to show the sensitivity change applies only to
        // the player.
        class_1297 stranger = Weaver.weave(EntityMixin.class, class_1297.class, mc.field_1687);
        // Returns the old Cinematic Camera value, which finally puts back.
        Object cinematic = VisualsTest.set(zoom, "Cinematic Camera", true);
        // Starts with field_1914 false, so the test can see the zoom force it on and then restore
        // it.
        mc.field_1690.field_1914 = false;
        class_746 player = wovenLocalPlayer();
        try {
            assertFalse(scroll(mouse).isCancelled(), "not zooming: the scroll goes on");
            TestClient.keyDown(GLFW.GLFW_KEY_C);
            double[] fov = new double[1];
            settle(() -> fov[0] = fov(renderer));
            // Holding C settles the FOV at 70 / 4 = 17.5.
            assertEquals(70 / 4.0, fov[0], 0.01);
            assertTrue(mc.field_1690.field_1914, "cinematic camera forced on");
            // A sensitivity of 40 becomes 10 for the player, quartered like the FOV.
            assertEquals(10.0, (Double) Weaver.call(player, "talladex$zoomSensX", 40.0), 1e-6);
            assertEquals(10.0, (Double) Weaver.call(player, "talladex$zoomSensY", 40.0), 1e-6);
            assertEquals(40.0, (Double) Weaver.call(stranger, "talladex$zoomSensX", 40.0), 1e-6);

            assertTrue(scroll(mouse).isCancelled(), "zooming: the scroll is taken");
            settle(() -> fov[0] = fov(renderer));
            // One scroll step while zooming multiplies the zoom by 1.15, giving 70 / 4.6 ≈ 15.22.
            assertEquals(70 / (4.0 * 1.15), fov[0], 0.01);

            TestClient.keyUp(GLFW.GLFW_KEY_C);
            nextFrame();
            double easing = fov(renderer);
            // One frame after release, the FOV must be more than 0.5 above the zoomed value and
            // still below 69.
            assertTrue(fov[0] + 0.5 < easing && easing < 69, "eases back: " + easing);
            assertFalse(mc.field_1690.field_1914, "cinematic camera restored");
            settle(() -> fov[0] = fov(renderer));
            // Eased back, the FOV is the game's 70 again and the player's sensitivity is unscaled.
            assertEquals(70, fov[0], 1e-6);
            assertEquals(40.0, (Double) Weaver.call(player, "talladex$zoomSensX", 40.0), 1e-6);
        } finally {
            TestClient.keyUp(GLFW.GLFW_KEY_C);
            VisualsTest.set(zoom, "Cinematic Camera", cinematic);
            restorePlayer();
        }
    }

    static double fov(class_757 renderer) {
        // The callback starts with the game's 70, and the handler may replace it; the value after
        // the handler is the FOV in effect.
        CallbackInfoReturnable<Double> cir = new CallbackInfoReturnable<>("getFov", true, (Double) 70.0);
        Weaver.call(renderer, "talladex$zoom", new class_4184(), 0f, true, cir);
        return cir.getReturnValue();
    }

    static CallbackInfo scroll(class_312 mouse) {
        CallbackInfo ci = new CallbackInfo("onMouseScroll", true);
        // A scroll of 0 horizontal and 1 vertical on the client's window.
        Weaver.call(mouse, "talladex$zoomScroll", mc.method_22683().method_4490(), 0.0, 1.0, ci);
        return ci;
    }

    @Test
    void noHurtCamScalesTheHurtShakeAndLowFireHidesLowersAndFadesTheFireOnlyWhileOn() {
        NoHurtCam noHurtCam = ModuleManager.get(NoHurtCam.class);
        class_757 renderer = Weaver.weave(GameRendererMixin.class, class_757.class, mc, mc.field_1773.method_22975());
        class_4603 overlay = Weaver.weave(InGameOverlayRendererMixin.class, class_4603.class);
        // The test expects NoHurtCam already on when it starts.
        assertTrue(noHurtCam.isEnabled(), "Balanced turns it on");
        try {
            // With the module on, a hurt shake of 14 is scaled to 2.8.
            assertEquals(14.0 * 0.2, (Double) Weaver.call(renderer, "talladex$hurtShake", 14.0), 1e-6);
            // A fire height of -0.3 becomes -0.3 - 0.6 × 0.55 = -0.63, and an alpha of 0.9 becomes
            // 0.63.
            assertEquals(-0.3f - 0.6f * 0.55f, (Float) Weaver.call(overlay, "talladex$fireHeight", -0.3f), 1e-6);
            assertEquals(0.9f * 0.7f, (Float) Weaver.call(overlay, "talladex$fireAlpha", 0.9f), 1e-6);
            assertFalse(hideFire(overlay).isCancelled());
            VisualsTest.set(noHurtCam, "Fire Height", 0.0);
            // With Fire Height at 0, the fire overlay handler cancels the draw.
            assertTrue(hideFire(overlay).isCancelled(), "fire at height 0 is not drawn");

            noHurtCam.setEnabled(false);
            assertFalse(hideFire(overlay).isCancelled());
            // Off, all three handlers pass their inputs through unchanged.
            assertEquals(14.0, (Double) Weaver.call(renderer, "talladex$hurtShake", 14.0));
            assertEquals(-0.3f, (Float) Weaver.call(overlay, "talladex$fireHeight", -0.3f));
            assertEquals(0.9f, (Float) Weaver.call(overlay, "talladex$fireAlpha", 0.9f));
        } finally {
            // NoHurtCam is turned back on, as the test found it, and Fire Height is set to 40.0.
            VisualsTest.set(noHurtCam, "Fire Height", 40.0);
            noHurtCam.setEnabled(true);
        }
    }

    static CallbackInfo hideFire(class_4603 overlay) {
        CallbackInfo ci = new CallbackInfo("renderFireOverlay", true);
        Weaver.call(overlay, "talladex$hideFire", mc, new class_4587(), ci);
        return ci;
    }

    @Test
    void freelookTurnsOnlyTheCameraWhileLeftAltIsHeldThenReturnsItSmoothly() {
        Freelook freelook = ModuleManager.get(Freelook.class);
        class_4184 camera = Weaver.weave(CameraMixin.class, class_4184.class);
        class_746 player = wovenLocalPlayer();
        assertTrue(freelook.isEnabled(), "Balanced turns it on");
        try {
            look(player);
            // Without the key held, the look deltas (200, -100) reach the game's body and turn the
            // player's yaw by 30.
            assertEquals(30f, player.yaw, 1e-4, "not held: the player turns");
            player.yaw = player.pitch = 0;
            // With no freelook active, the camera yaw handler returns its input unchanged.
            assertEquals(7f, (Float) Weaver.call(camera, "talladex$yaw", 7f));

            TestClient.keyDown(GLFW.GLFW_KEY_LEFT_ALT);
            // One frame lets the module see the held key and switch to third person.
            TestClient.frames(1);
            assertEquals(class_5498.field_26665, mc.field_1690.method_31044(), "third person while looking around");
            assertTrue(look(player).isCancelled(), "the look is freelook's");
            assertEquals(0f, player.yaw, "the player keeps its yaw");
            // The same deltas now turn only the camera, to yaw 30 and pitch -15, while the player
            // keeps yaw 0.
            assertEquals(30f, (Float) Weaver.call(camera, "talladex$yaw", 0f), 1e-4);
            assertEquals(-15f, (Float) Weaver.call(camera, "talladex$pitch", 0f), 1e-4);

            TestClient.keyUp(GLFW.GLFW_KEY_LEFT_ALT);
            nextFrame();
            float returning = (Float) Weaver.call(camera, "talladex$yaw", 0f);
            // 30 ms after release, the camera yaw must be between 0 and 30, on its way back.
            assertTrue(0 < returning && returning < 30, "returns smoothly: " + returning);
            settle(() -> {});
            assertEquals(7f, (Float) Weaver.call(camera, "talladex$yaw", 7f));
            // Settled, the camera passes yaw through again and the perspective is back to
            // field_26664.
            assertEquals(class_5498.field_26664, mc.field_1690.method_31044(), "perspective restored");
        } finally {
            // Releasing the key and drawing a frame lets the module undo freelook even after a
            // failure, before the real player returns.
            TestClient.keyUp(GLFW.GLFW_KEY_LEFT_ALT);
            TestClient.frames(1);
            restorePlayer();
        }
    }

    /** Mouse deltas to changeLookDirection: the handler at its head, then the game's body unless cancelled. */
    static CallbackInfo look(class_746 player) {
        CallbackInfo ci = new CallbackInfo("changeLookDirection", true);
        Weaver.call(player, "talladex$freelook", 200.0, -100.0, ci);
        // The game's body runs only when the handler at its head has not cancelled, as an
        // injection at the head would behave.
        if (!ci.isCancelled()) player.method_5872(200.0, -100.0);
        return ci;
    }
}
