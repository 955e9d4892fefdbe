/*
 * Runs rendering checks on one test client, started once for the class with every module off, so
 * the tests share its state. They cover projection of points ahead and behind, reuse of the
 * main-framebuffer blur within a frame, bloom around a block outline, and the error from a shader
 * that fails to compile.
 */
package dev.talladex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talladex.config.Settings;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.BlockOutline;
import dev.talladex.render.GlProgram;
import dev.talladex.render.Projection;
import dev.talladex.render.Render2D;

import java.nio.ByteBuffer;

import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** The drawing rules the effects rest on: projection, the once-a-frame blur, bloom and program errors. */
class RenderRulesTest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestClient.start();
        // With every module off, the bloom test's outline is the only module it turns on.
        for (Module m : ModuleManager.all()) m.setEnabled(false);
    }

    @Test
    void projectionPutsAPointAheadAtTheScreenCentreAndNoneBehind() {
        // A frame must run first so Projection has a camera; without one toScreen returns null.
        TestClient.frames(1);
        float[] ahead = Projection.toScreen(new class_243(0.5, 65.62, 10.5));
        assertNotNull(ahead);
        // The expected values put the camera at 0.5, 65.62, 0.5 looking along +z, so the point is
        // 10 blocks straight ahead and lands at the centre of a 640×360 GUI.
        assertEquals(320, ahead[0], 0.5);
        assertEquals(180, ahead[1], 0.5);
        assertEquals(10, ahead[2], 1e-3);
        // z = -5 lies behind that camera, so clip w is not positive and toScreen returns null.
        assertNull(Projection.toScreen(new class_243(0.5, 65.62, -5)));
    }

    @Test
    void blurOfTheMainFramebufferIsMadeOnceAFrame() {
        TestClient.frames(1);
        // texel samples the blur before the main framebuffer is painted red.
        int first = Render2D.UI_BLUR.blurMain(3, 2.5f);
        int sky = texel(first);
        paintMainRed();
        // Within the same frame the call must return the same texture with unchanged content, so
        // the red paint was not blurred again.
        assertEquals(first, Render2D.UI_BLUR.blurMain(3, 2.5f));
        assertEquals(sky, texel(first), "the same frame keeps its blur");

        TestClient.frames(1);
        paintMainRed();
        int red = texel(Render2D.UI_BLUR.blurMain(3, 2.5f));
        // Red must be above 250 and the low 16 bits below 0x0505, so green and blue stay near
        // zero.
        assertTrue((red >> 16 & 255) > 250 && (red & 0xFFFF) < 0x0505, "a new frame blurs anew: " + Integer.toHexString(red));
    }

    static void paintMainRed() {
        // The clear acts on whatever is bound, so the main framebuffer is made the target first.
        mc.method_1522().method_1235(true);
        GL11.glClearColor(1, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    /** The RGB of the texture's texel in the middle of its upper half. */
    static int texel(int texture) {
        class_276 fb = mc.method_1522();
        ByteBuffer b = BufferUtils.createByteBuffer(fb.field_1482 * fb.field_1481 * 4);
        // The previous binding is saved and restored so the read leaves texture state as it was.
        int bound = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, bound);
        // GL rows start at the bottom, so row height * 3 / 4 is the middle of the upper half; for
        // 640×360 the index is (270 * 640 + 320) * 4.
        int i = (fb.field_1481 * 3 / 4 * fb.field_1482 + fb.field_1482 / 2) * 4;
        return (b.get(i) & 255) << 16 | (b.get(i + 1) & 255) << 8 | b.get(i + 2) & 255;
    }

    @Test
    void bloomAddsLightAroundAnEffectAndOffLeavesItDrawnStraight() {
        BlockOutline outline = ModuleManager.get(BlockOutline.class);
        mc.field_1724.pitch = 50; // the outline of block (0, 63, 1) is the effect
        TestClient.run(1);
        // just beside the box, about 10 GUI px from its edge on screen
        float[] near = Projection.toScreen(new class_243(-0.08, 64, 1.5));
        // far is a fixed GUI point away from the box; top is the centre of the block's top face.
        float[] far = {20, 20}, top = Projection.toScreen(new class_243(0.5, 64, 1.5));
        try {
            // Baselines are read while the outline is still off.
            int nearNone = TestClient.pixel(near[0], near[1]), farNone = TestClient.pixel(far[0], far[1]);
            outline.setEnabled(true);
            Settings.INSTANCE.bloom.set(false);
            TestClient.frames(30);
            int nearStraight = TestClient.pixel(near[0], near[1]);
            Settings.INSTANCE.bloom.set(true);
            TestClient.frames(2);
            int nearBloom = TestClient.pixel(near[0], near[1]);
            assertEquals(nearNone, nearStraight, "off: nothing around the effect");
            // Bloom must raise the summed RGB beside the box by more than 6 over the baseline.
            assertTrue(sum(nearBloom) > sum(nearNone) + 6, "on: light around the effect");
            assertEquals(farNone, TestClient.pixel(far[0], far[1]), "on: nothing far from it");
            assertNotEquals(nearNone, TestClient.pixel(top[0], top[1]), "the effect itself is still drawn");
        } finally {
            Settings.INSTANCE.bloom.set(true);
            outline.setEnabled(false);
            mc.field_1724.pitch = 0;
            TestClient.run(1);
        }
    }

    /**
     * Adds red, green and blue, ignoring alpha; 0x102030 sums to 16 + 32 + 48 = 96.
     */
    static int sum(int argb) {
        return (argb >> 16 & 255) + (argb >> 8 & 255) + (argb & 255);
    }

    @Test
    void aProgramThatFailsToCompileIsNamedInTheError() {
        // The vertex source uses an undeclared name, so construction must throw with the program's
        // name in the message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new GlProgram("broken_glow",
                "#version 150\nvoid main() { gl_Position = undefinedThing; }\n",
                "#version 150\nout vec4 c;\nvoid main() { c = vec4(1.0); }\n"));
        assertTrue(e.getMessage().contains("broken_glow"), e.getMessage());
    }
}
