/*
 * Renders real frames of the shared client with one Visuals module on at a time and counts how
 * many sampled framebuffer pixels differ from a frame drawn without it. Setup turns every module
 * and the bloom setting off. After each test, reset turns the modules off again, clears Rings,
 * restores the field_26664 perspective and puts the player at (0.5, 64, 0.5) with yaw and pitch 0,
 * so each test starts from the same view. World points become GUI coordinates through
 * Projection.toScreen and are read through TestClient.pixel. ItemPhysics and BlockOutline also
 * have their hooks called directly, the mixin handler placed by Weaver.
 */
package dev.talladex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talladex.config.Settings;
import dev.talladex.fx.Rings;
import dev.talladex.mixin.ItemEntityRendererMixin;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.BlockOutline;
import dev.talladex.modules.world.ChinaHat;
import dev.talladex.modules.world.ItemPhysics;
import dev.talladex.modules.world.JumpCircles;
import dev.talladex.modules.world.Trail;
import dev.talladex.render.Projection;
import dev.talladex.setting.Setting;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1665;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_916;
import net.minecraft.class_918;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The Visuals modules, seen in the frames they draw: each is compared with the frame without it. */
class VisualsTest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestClient.start();
        // A clean world pass: only the module under test draws, and no bloom glow spills around it.
        for (Module m : ModuleManager.all()) m.setEnabled(false);
        Settings.INSTANCE.bloom.set(false);
    }

    @AfterEach
    void reset() {
        for (Module m : ModuleManager.all()) m.setEnabled(false);
        Rings.INSTANCE.clear(); // jump rings outlive their test
        // Tests switch to field_26665 for third-person views, so every test starts again from
        // field_26664.
        mc.field_1690.method_31043(class_5498.field_26664);
        class_746 p = mc.field_1724;
        p.setPos(0.5, 64, 0.5);
        p.yaw = p.pitch = 0;
        // The moved player and reset view are ticked and drawn before the next test takes its
        // first samples.
        TestClient.run(2);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object set(Module m, String name, Object value) {
        for (Setting s : m.settings()) {
            if (!s.name.equals(name)) continue;
            Object old = s.get();
            s.set(value);
            return old;
        }
        throw new IllegalArgumentException(name);
    }

    /** Pixels every 3 GUI px in a square of half-size h around a screen point. */
    static int[] grid(float[] at, int h) {
        // Each row holds the offsets -h, -h+3, … up to h, which is 2h/3+1 values in integer
        // division. For h = 30 that is 21, so 441 samples; for h = 170 it is 114.
        int[] out = new int[(2 * h / 3 + 1) * (2 * h / 3 + 1)];
        int i = 0;
        for (int dy = -h; dy <= h; dy += 3)
            for (int dx = -h; dx <= h; dx += 3) out[i++] = TestClient.pixel(at[0] + dx, at[1] + dy);
        return out;
    }

    /**
     * Only a's length is used, so both arrays must come from grid with the same half-size.
     */
    static int changed(int[] a, int[] b) {
        int n = 0;
        for (int i = 0; i < a.length; i++) if (a[i] != b[i]) n++;
        return n;
    }

    static float[] screen(double x, double y, double z) {
        // The two returned values are used as GUI x and y by grid.
        return Projection.toScreen(new class_243(x, y, z));
    }

    /**
     * At least one frame, then more until the wall-clock time has passed, so fades and easing
     * advance by time however fast a frame renders; no ticks run.
     */
    static void framesFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do TestClient.frames(1); while (System.currentTimeMillis() < end);
    }

    @Test
    void chinaHatDrawsHatAndHaloAboveThePlayerInThirdPersonOnly() {
        ChinaHat hat = ModuleManager.get(ChinaHat.class);
        // The centre (320, 180) with half-size 170 samples GUI x 150 to 490 and y 10 to 350, the
        // view the first-person check compares.
        float[] full = {320, 180};
        TestClient.frames(1);
        int[] firstOff = grid(full, 170);
        // Third person, so the camera sees the player's head and the space above it.
        mc.field_1690.method_31043(class_5498.field_26665);
        TestClient.frames(1);
        // Projected only after the third-person frame is drawn, 1.9 above the feet at 64.
        float[] head = screen(0.5, 65.9, 0.5);
        int[] off = grid(head, 30);

        hat.setEnabled(true);
        TestClient.frames(1);
        // More than 20 of the 441 samples must differ from the frame without the hat.
        assertTrue(changed(off, grid(head, 30)) > 20, "hat");
        set(hat, "Style", "Halo");
        TestClient.frames(1);
        assertTrue(changed(off, grid(head, 30)) > 20, "halo");
        set(hat, "Style", "Hat");

        // Back in first person, the wide grid must match the first frame taken with the hat off,
        // so the hat draws nothing there.
        mc.field_1690.method_31043(class_5498.field_26664);
        TestClient.frames(1);
        assertEquals(0, changed(firstOff, grid(full, 170)), "first person");
    }

    @Test
    void trailLeavesARibbonBehindTheWalkingPlayerAndATrailBehindAFlyingArrow() {
        Trail trail = ModuleManager.get(Trail.class);
        class_746 p = mc.field_1724;
        mc.field_1690.method_31043(class_5498.field_26665);
        trail.setEnabled(true);
        // walking diagonally (W and D), so the camera behind sees the ribbon from the side
        TestClient.keyDown(GLFW.GLFW_KEY_W);
        // Both keys stay down for the twelve ticks and frames below, then come up, and one more
        // tick lets the player stop.
        TestClient.keyDown(GLFW.GLFW_KEY_D);
        TestClient.run(12);
        TestClient.keyUp(GLFW.GLFW_KEY_W);
        TestClient.keyUp(GLFW.GLFW_KEY_D);
        TestClient.run(1);
        // The point 0.7 to +x and 0.7 to -z of where the player stopped is sampled with the trail
        // on and again with it off, so the difference is the ribbon itself.
        float[] behind = screen(p.x + 0.7, 64.25, p.z - 0.7);
        int[] on = grid(behind, 15);
        trail.setEnabled(false);
        TestClient.frames(1);
        assertTrue(changed(grid(behind, 15), on) > 10, "ribbon");

        // first person: the player's own ribbon is hidden, an arrow's trail is not
        mc.field_1690.method_31043(class_5498.field_26664);
        // In first person, the arrow starts 2 blocks to -x and 6 to +z of the player, and is moved
        // 0.3 in x per tick to match its velocity.
        trail.setEnabled(true);
        class_1665 arrow = new class_1665(mc.field_1687);
        arrow.setPos(p.x - 2, 65.5, p.z + 6);
        arrow.velocity = new class_243(0.3, 0, 0);
        mc.field_1687.addEntity(arrow);
        TestClient.frames(1);
        float[] tail = screen(p.x - 0.4, 65.5, p.z + 6), ahead = screen(p.x + 1, 65.5, p.z + 6);
        int[] tailOff = grid(tail, 9), aheadOff = grid(ahead, 9);
        // Eight steps take the arrow from p.x - 2 to p.x + 0.4. The tail point at p.x - 0.4 lies
        // on its path, while the point at p.x + 1 stays 0.6 ahead of it.
        for (int i = 0; i < 8; i++) {
            arrow.x += 0.3;
            TestClient.run(1);
        }
        assertTrue(changed(tailOff, grid(tail, 9)) > 5, "arrow trail");
        assertEquals(0, changed(aheadOff, grid(ahead, 9)), "nothing ahead of the arrow");

        // a stuck arrow stops trailing and its trail fades out
        arrow.onGround = true;
        // On the ground with zero velocity, the arrow must stop adding to the trail. After 500 ms
        // of frames, the tail samples must match the frame before the arrow moved.
        arrow.velocity = new class_243(0, 0, 0);
        framesFor(500);
        assertEquals(0, changed(tailOff, grid(tail, 9)), "stuck arrow");
    }

    @Test
    void jumpCirclesSpawnRingsUnderThePlayerOnAJump() {
        ModuleManager.get(JumpCircles.class).setEnabled(true);
        mc.field_1690.method_31043(class_5498.field_26665);
        // Three ticks and frames in third person before the feet are projected.
        TestClient.run(3);
        float[] feet = screen(0.5, 64, 0.5);
        // The second grid reads the same frame again, so this checks that sampling with no change
        // finds no difference.
        int[] standing = grid(feet, 45);
        assertEquals(0, changed(standing, grid(feet, 45)));

        TestClient.keyDown(GLFW.GLFW_KEY_SPACE);
        // Space is held for a single tick so one jump starts. Frames then run for 150 ms without
        // ticks, so the rings grow while the game state stays put.
        TestClient.ticks(1);
        TestClient.keyUp(GLFW.GLFW_KEY_SPACE);
        framesFor(150);
        assertTrue(changed(standing, grid(feet, 45)) > 20, "rings");
        // The game moves on past the jump before reset puts the player back.
        TestClient.ticks(20);
    }

    @Test
    void itemPhysicsReplacesTheItemRenderWhileOnAndHalosRareOrGlintingItems() {
        ItemPhysics physics = ModuleManager.get(ItemPhysics.class);
        // A class_916 subclass carrying the ItemEntityRendererMixin handler, built with a new
        // class_918.
        class_916 renderer = Weaver.weave(ItemEntityRendererMixin.class, class_916.class, new class_918());
        // The rare item and the plain item differ only in the class_1814 constant; the glinting
        // item has the plain one's constant with glint set on its stack.
        class_1542 rare = item(new class_1799(new class_1792(0, class_1814.field_8903)));
        class_1542 plain = item(new class_1799(new class_1792(0, class_1814.field_8906)));
        class_1542 glinting = item(new class_1799(new class_1792(0, class_1814.field_8906)));
        glinting.method_6983().glint = true;

        // With the module off, the handler leaves its cancellable callback alone.
        assertFalse(render(renderer, rare).isCancelled(), "off: the game renders");
        TestClient.frames(1);
        // The items all stand at (0.5, 64, 6.5), six blocks in +z from the player's reset
        // position.
        float[] at = screen(0.5, 64, 6.5);
        int[] off = grid(at, 24);

        physics.setEnabled(true);
        assertTrue(render(renderer, rare).isCancelled(), "on: replaced");
        TestClient.frames(1);
        assertTrue(changed(off, grid(at, 24)) > 20, "rare halo");
        // Each handler call is followed by a frame, and the plain item's call must leave the grid
        // as it was with the module off. So the halo drawn follows the item passed in the latest
        // call.
        render(renderer, plain);
        TestClient.frames(1);
        assertEquals(0, changed(off, grid(at, 24)), "common item: no halo");
        render(renderer, glinting);
        TestClient.frames(1);
        assertTrue(changed(off, grid(at, 24)) > 20, "glint halo");
    }

    /**
     * An item entity at the sampled point, marked on the ground.
     */
    static class_1542 item(class_1799 stack) {
        class_1542 e = new class_1542(mc.field_1687, stack);
        e.setPos(0.5, 64, 6.5);
        e.onGround = true;
        return e;
    }

    static CallbackInfo render(class_916 renderer, class_1542 e) {
        CallbackInfo ci = new CallbackInfo("render", true);
        // The argument list matches the handler's parameters one for one, since Weaver.call picks
        // a method by name and parameter count.
        Weaver.call(renderer, "talladex$physics", e, 0f, 0f, new class_4587(), null, 0xF000F0, ci);
        return ci;
    }

    @Test
    void blockOutlineBoxesTheTargetedBlockGlidesToTheNextAndHidesTheGamesOutline() {
        BlockOutline outline = ModuleManager.get(BlockOutline.class);
        class_746 p = mc.field_1724;
        // The outline event's combined result is true while the module is off, which lets the game
        // draw its own outline.
        assertTrue(WorldRenderEvents.BLOCK_OUTLINE.invoker().onBlockOutline(null, null), "off: game outline drawn");
        p.pitch = 50; // looking down at block (0, 63, 1)
        TestClient.run(1);
        float[] top = screen(0.5, 64, 1.5);
        int[] off = grid(top, 12);
        outline.setEnabled(true);
        // 300 ms of frames for the box to appear before it is compared.
        framesFor(300);
        assertTrue(changed(off, grid(top, 12)) > 20, "box on the block");
        assertFalse(WorldRenderEvents.BLOCK_OUTLINE.invoker().onBlockOutline(null, null), "on: game outline hidden");

        p.pitch = 40; // now block (0, 63, 2)
        TestClient.ticks(1);
        TestClient.frames(1);
        // The first frame after the target moves one block farther away. The box still reaches
        // lower on screen than where it settles, by more than two rows.
        int gliding = lowestDrawnRow();
        framesFor(500);
        int settled = lowestDrawnRow();
        assertTrue(gliding > settled + 2, "the box glides from the old block, it does not jump: " + gliding + " " + settled);
    }

    @Test
    void blockOutlineAppearsAtOnceOnTheNextBlockAfterFadingOut() {
        ModuleManager.get(BlockOutline.class).setEnabled(true);
        class_746 p = mc.field_1724;
        p.pitch = 50; // block (0, 63, 1)
        TestClient.run(1);
        framesFor(300);
        // Looking up at pitch -30 gives no targeted block; 500 ms of frames let the box fade out
        // fully.
        p.pitch = -30; // the sky: the outline fades out
        TestClient.ticks(1);
        framesFor(500);
        p.pitch = 40; // block (0, 63, 2)
        TestClient.ticks(1);
        TestClient.frames(1);
        int first = lowestDrawnRow();
        framesFor(500);
        int settled = lowestDrawnRow();
        // After the fade-out, the box's first frame on the new block is within one row of where it
        // settles, with no glide.
        assertTrue(Math.abs(first - settled) <= 1, "the box snaps to the new block: " + first + " " + settled);
    }

    /** The lowest GUI row in the centre column that the box covers. */
    static int lowestDrawnRow() {
        // The colour near the top edge in the centre column is the reference. Rows from 359 up to
        // 181 are scanned for the first that differs, and -1 means none does.
        int sky = TestClient.pixel(320, 2);
        for (int y = 359; y > 180; y--) if (TestClient.pixel(320, y) != sky) return y;
        return -1;
    }
}
