/*
 * Exercises the combat modules inside a started test client. The Shots helpers spawn a sparring
 * player, attack it, let time pass and snapshot the framebuffer, and the tests count changed or
 * coloured pixels near the target's projected screen position. Effects that run through mixins are
 * tested on instances built by Weaver, whose injected handlers are called directly with hand-made
 * CallbackInfo objects. The tests then inspect the resulting matrices, return values, or the
 * private particle and ring pools, read by reflection. All modules are disabled once before any
 * test, and restore puts the sparring entity and both effect pools back after each one.
 */
package dev.talladex.modules;

import static dev.talladex.TestClient.frames;
import static dev.talladex.TestClient.mc;
import static dev.talladex.TestClient.ticks;
import static dev.talladex.modules.Shots.attack;
import static dev.talladex.modules.Shots.diff;
import static dev.talladex.modules.Shots.grab;
import static dev.talladex.modules.Shots.settle;
import static dev.talladex.modules.Shots.sparring;
import static dev.talladex.modules.Shots.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.talladex.TestClient;
import dev.talladex.Weaver;
import dev.talladex.fx.Particle;
import dev.talladex.fx.ParticleSystem;
import dev.talladex.fx.Rings;
import dev.talladex.mixin.ClientPlayNetworkHandlerMixin;
import dev.talladex.mixin.HeldItemRendererMixin;
import dev.talladex.mixin.LivingEntityMixin;
import dev.talladex.mixin.OverlayTextureAccessor;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.DamageIndicators;
import dev.talladex.modules.combat.HitColor;
import dev.talladex.modules.combat.HitParticles;
import dev.talladex.modules.combat.SwingAnimations;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.modules.combat.TotemPopFx;
import dev.talladex.render.Projection;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.util.TargetTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2663;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class CombatModulesTest {
    @BeforeAll
    static void start() {
        TestClient.start();
        // Every module starts disabled, so each test enables only the modules it checks.
        ModuleManager.all().forEach(m -> m.setEnabled(false));
    }

    @AfterEach
    void restore() {
        class_1309 s = Shots.reset();
        // Undoes what the tests do to the sparring entity, such as marking it removed or moving it
        // out of range, before it is placed back at the spot aroundTarget and green project.
        s.removed = false;
        s.setPos(0.5, 64, 3.5);
        ParticleSystem.INSTANCE.clear();
        Rings.INSTANCE.clear();
        // Six ticks let the reset entity and the emptied pools take effect before the next test.
        ticks(6);
    }

    /** The private pool of ParticleSystem or Rings. */
    static List<?> pool(Object owner, String field) throws ReflectiveOperationException {
        // Looks the field up on the owner's runtime class and returns the live list, so sizes
        // taken before and after a call show what that call added.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (List<?>) f.get(owner);
    }

    /** Changed framebuffer pixels in a box around the other player's middle. */
    static int aroundTarget(int[] before, int[] after) {
        // The point 0.9 above the sparring entity's feet at its reset position; the counted box is
        // 180×200 pixels centred on it.
        float[] c = Projection.toScreen(new class_243(0.5, 64.9, 3.5));
        return diff(before, after, c[0] - 90, c[1] - 100, 180, 200);
    }

    @Test
    void theTargetIsLatchedByLookingAtItAndDroppedOutOfRangeOrDead() {
        class_1309 s = sparring();
        attack();
        // 13 blocks away puts it beyond the tracker's 12-block range.
        s.setPos(0.5, 64, 13);
        ticks(1);
        assertNull(TargetTracker.get(), "more than 12 blocks away");
        s.setPos(0.5, 64, 3.5);
        // Back in range, it is picked up again only because the player is looking at it, with no
        // new attack.
        ticks(1);
        assertSame(s, TargetTracker.get(), "looked at");
        attack();
        // Zero health drops the target even though it is still looked at.
        s.health = 0;
        ticks(1);
        assertNull(TargetTracker.get(), "dead, and not latched again by looking");
    }

    @Test
    void targetEspDrawsEachStyleAroundTheTargetAndFadesAfterItIsLost() {
        TargetEsp esp = ModuleManager.get(TargetEsp.class);
        attack();
        settle(100);
        // Baseline taken with the module off, so every later diff counts only what the ESP adds.
        int[] off = grab();
        esp.setEnabled(true);
        ModeSetting style = setting(esp, "Style");
        for (String s : style.modes) {
            style.set(s);
            settle(500);
            // Each style must change more than 300 pixels around the target after half a second.
            assertTrue(aroundTarget(off, grab()) > 300, s + " drawn");
        }
        // Marking the entity removed loses the target; the next two checks show the fade first and
        // then nothing.
        sparring().removed = true;
        ticks(1);
        frames(1);
        assertTrue(aroundTarget(off, grab()) > 100, "still fading right after the target is lost");
        settle(1000);
        assertTrue(aroundTarget(off, grab()) < 4, "gone once faded");
    }

    @Test
    void hitParticlesSpawnParticlesAndRingsOfTheChosenTypeOnAnAttack() throws Exception {
        HitParticles hp = ModuleManager.get(HitParticles.class);
        hp.setEnabled(true);
        settle(100);
        int[] off = grab();
        ModeSetting type = setting(hp, "Type");
        // The i-th mode is expected to use the i-th texture, so the loop relies on the modes
        // listed in this order.
        var textures = List.of(Textures.SPARK, Textures.STAR, Textures.HEART, Textures.ORB);
        for (int i = 0; i < 4; i++) {
            type.set(type.modes.get(i));
            // Both pools are cleared before each attack, so the counts below belong to that attack
            // alone.
            ParticleSystem.INSTANCE.clear();
            Rings.INSTANCE.clear();
            attack();
            List<?> particles = pool(ParticleSystem.INSTANCE, "particles");
            assertEquals(14, particles.size(), type.get());
            for (Object o : particles) {
                Particle p = (Particle) o;
                assertEquals(textures.get(i), p.texture, type.get());
                // Only Hearts draws without additive blending, and only Sparks stretches.
                assertEquals(!type.is("Hearts"), p.additive, type.get());
                assertEquals(type.is("Sparks"), p.stretch, type.get());
            }
            assertEquals(2, pool(Rings.INSTANCE, "rings").size(), type.get() + " rings");
        }
        settle(150);
        assertTrue(aroundTarget(off, grab()) > 200, "particles and rings drawn");

        ((BoolSetting) setting(hp, "Light Ring")).set(false);
        Rings.INSTANCE.clear();
        attack();
        // Only the ring count is checked here; particles still spawn.
        assertEquals(0, pool(Rings.INSTANCE, "rings").size(), "no ring with Light Ring off");
    }

    /** Green-dominant pixels (the heal colour) in the box above the other player. */
    static int green(int[] shot) {
        float[] c = Projection.toScreen(new class_243(0.5, 65.9, 3.5));
        int n = 0;
        // Samples a 160×140 box in half-unit steps around a point one block higher than
        // aroundTarget's.
        for (float y = c[1] - 70; y < c[1] + 70; y += 0.5f)
            for (float x = c[0] - 80; x < c[0] + 80; x += 0.5f) {
                int p = Shots.at(shot, x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                // For example 0x20C040 counts: green beats red by 160 and blue by 128.
                if (g - r > 80 && g - b > 30) n++;
            }
        return n;
    }

    @Test
    void damageIndicatorsShowANumberForADropAndAGreenPlusForAHeal() {
        DamageIndicators d = ModuleManager.get(DamageIndicators.class);
        d.setEnabled(true);
        class_1309 s = sparring();
        ticks(1);
        settle(100);
        int[] before = grab();
        // A drop from full health to 14 counts as damage.
        s.health = 14;
        ticks(1);
        settle(150);
        int[] hit = grab();
        assertTrue(aroundTarget(before, hit) > 40, "damage number shown");
        assertEquals(0, green(hit), "damage is not green");
        // Waits out the damage number before the heal, so the heal check sees only its own number.
        settle(1500);
        assertTrue(aroundTarget(before, grab()) < 4, "number gone after its duration");

        s.health = 20;
        ticks(1);
        settle(150);
        assertTrue(green(grab()) > 20, "heal shown in green");
        settle(1500);

        ((BoolSetting) setting(d, "Show Heals")).set(false);
        s.health = 14;
        ticks(1);
        // Lets the damage number from this drop expire, so any number left after the heal would
        // have to be a heal number.
        settle(1500);
        s.health = 20;
        ticks(1);
        settle(150);
        assertTrue(aroundTarget(before, grab()) < 4, "no heal number with Show Heals off");
    }

    static int texel(class_1043 tex, int x, int y) {
        int[] gl = new int[16 * 16];
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex.method_4624());
        // Reads the whole level-0 image of a 16×16 texture back from GL, indexed y*16 + x.
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, gl);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        // Comparing with the in-memory image at the same texel proves the colour was uploaded, not
        // just stored.
        assertEquals(tex.method_4525().method_4315(x, y), gl[y * 16 + x], "uploaded");
        return gl[y * 16 + x];
    }

    @Test
    void hitColorHoldsTheChosenColourInTheOverlayTextureAndRestoresItOnDisable() {
        class_1043 tex = ((OverlayTextureAccessor) mc.field_1773.method_22975()).talladex$texture();
        int vanilla = 0xB20000FF;  // the game's translucent red hurt flash
        HitColor h = ModuleManager.get(HitColor.class);
        ColorSetting color = setting(h, "Color");
        // Set back to true at the end of the test.
        color.setSynced(false);
        color.set(0xFF112233);
        h.setEnabled(true);
        ticks(1);
        // 140 of 255 is the 55 % strength, stored as inverted alpha 115; 0xFF112233 becomes
        // 0x73332211, with blue 0x33 and red 0x11 swapped into ABGR order.
        int chosen = (255 - 140) << 24 | 0x33 << 16 | 0x22 << 8 | 0x11;  // 55 % strength, alpha inverted, ABGR
        assertEquals(chosen, texel(tex, 0, 0));
        assertEquals(chosen, texel(tex, 15, 7));
        // Rows 0 to 7 carry the colour and row 8 starts the white lower half.
        assertEquals(0xFFFFFFFF, texel(tex, 0, 8), "the lower half is not the hurt flash");

        h.setEnabled(false);
        // Disabling restores the vanilla colour at once, without a tick.
        assertEquals(vanilla, texel(tex, 0, 0));
        assertEquals(vanilla, texel(tex, 15, 7));
        h.setEnabled(true);
        ticks(1);
        assertEquals(chosen, texel(tex, 8, 4), "the same colour again after re-enabling");
        color.set(0xFF445566);
        ticks(1);
        assertEquals((255 - 140) << 24 | 0x66 << 16 | 0x55 << 8 | 0x44, texel(tex, 8, 4), "a new colour on the next tick");
        color.setSynced(true);
    }

    /** Particles and rings added by an entity status packet through the network handler's mixin. */
    static int[] status(class_634 net, class_1297 entity, int status) throws ReflectiveOperationException {
        int p = pool(ParticleSystem.INSTANCE, "particles").size(), r = pool(Rings.INSTANCE, "rings").size();
        // Builds a status packet for the entity and calls the woven handler directly with a
        // cancellable CallbackInfo; returns the particles and rings it added.
        Weaver.call(net, "talladex$totem", new class_2663(entity, (byte) status), new CallbackInfo("onEntityStatus", true));
        return new int[]{pool(ParticleSystem.INSTANCE, "particles").size() - p, pool(Rings.INSTANCE, "rings").size() - r};
    }

    @Test
    void totemPopBurstsAndShowsTheVignetteForOnesOwnPopAndOthersOnlyWithOtherPlayers() throws Exception {
        TotemPopFx fx = ModuleManager.get(TotemPopFx.class);
        // A network handler with the mixin woven in, so the handler can be called without a server
        // connection.
        class_634 net = Weaver.weave(ClientPlayNetworkHandlerMixin.class, class_634.class, mc);
        settle(100);
        int[] before = grab();
        assertEquals(0, status(net, mc.field_1724, 35)[0], "nothing while disabled");
        fx.setEnabled(true);
        // Enabled, but status 3 is ignored; only 35 counts as a totem.
        assertEquals(0, status(net, mc.field_1724, 3)[0], "only status 35 is a totem");

        int[] own = status(net, mc.field_1724, 35);
        assertEquals(60, own[0]);
        assertEquals(3, own[1]);
        // Pools are cleared before the snapshot, so the whole-screen diff comes from the vignette
        // rather than the burst.
        ParticleSystem.INSTANCE.clear();
        Rings.INSTANCE.clear();
        settle(150);
        assertTrue(diff(before, grab(), 0, 0, 640, 360) > 20000, "vignette for one's own pop");
        // Lets the vignette fade before the other player's pop, whose snapshot must match the
        // baseline.
        settle(1500);

        int[] other = status(net, sparring(), 35);
        assertEquals(60, other[0]);
        assertEquals(3, other[1]);
        ParticleSystem.INSTANCE.clear();
        Rings.INSTANCE.clear();
        settle(150);
        assertTrue(diff(before, grab(), 0, 0, 640, 360) < 4, "no vignette for another's pop");
        // A player that is never added to the world gets no burst.
        assertEquals(0, status(net, new class_745(mc.field_1687, "Gone"), 35)[0], "an entity the world does not know");
        ((BoolSetting) setting(fx, "Other Players")).set(false);
        assertEquals(0, status(net, sparring(), 35)[0], "others ignored with Other Players off");
    }

    static Matrix4f swing(class_759 r, class_1306 arm, float progress, boolean cancelled) {
        class_4587 ms = new class_4587();
        CallbackInfo ci = new CallbackInfo("applySwingOffset", true);
        // Cancellation is checked so each caller states whether the module replaces the vanilla
        // swing; a copy of the resulting top matrix is returned.
        Weaver.call(r, "talladex$swing", ms, arm, progress, ci);
        assertEquals(cancelled, ci.isCancelled());
        return new Matrix4f(ms.method_23760().method_23761());
    }

    static Matrix4f itemTransform(class_759 r, class_1306 arm) {
        class_4587 ms = new class_4587();
        // Called with equip progress 0.3 and a non-cancellable info; the tests expect only the
        // offset and scale in the result.
        Weaver.call(r, "talladex$itemTransform", ms, arm, 0.3f, new CallbackInfo("applyEquipOffset", false));
        return new Matrix4f(ms.method_23760().method_23761());
    }

    @Test
    void swingCurveItemTransformAndNoDipApplyThroughTheHeldItemRendererOnlyWhileEnabled() {
        class_759 r = Weaver.weave(HeldItemRendererMixin.class, class_759.class);
        SwingAnimations s = ModuleManager.get(SwingAnimations.class);
        var right = class_1306.field_6183;
        // While disabled, the stack is left at identity and the vanilla path is not cancelled.
        assertTrue(swing(r, right, 0.5f, false).equals(new Matrix4f(), 1e-6f), "vanilla swing while disabled");
        assertTrue(itemTransform(r, right).equals(new Matrix4f(), 1e-6f));
        assertEquals(0.7f, (float) Weaver.call(r, "talladex$noDip", 0.7f));

        s.setEnabled(true);
        s.offX.set(0.2);
        s.offY.set(-0.1);
        s.offZ.set(0.3);
        s.scale.set(1.5);
        Matrix4f expected = new Matrix4f().translate(0.2f, -0.1f, 0.3f).scale(1.5f);
        assertTrue(itemTransform(r, right).equals(expected, 1e-5f), "offset, then scale");
        // m30 is the X translation; it is negated for the left arm. This mutates expected, which
        // is not used again.
        assertTrue(itemTransform(r, class_1306.field_6182).equals(expected.m30(-0.2f), 1e-5f), "X mirrored for the left arm");
        // With the re-equip option on, any equip progress becomes 0.
        assertEquals(0f, (float) Weaver.call(r, "talladex$noDip", 0.7f), "no re-equip dip");
        s.noReequip.set(false);
        assertEquals(0.7f, (float) Weaver.call(r, "talladex$noDip", 0.7f));

        // each curve its own pose mid-swing, the left arm the mirror image of the right
        Matrix4f mirror = new Matrix4f().scale(-1, 1, 1);
        List<Matrix4f> poses = new ArrayList<>();
        for (String curve : s.mode.modes) {
            s.mode.set(curve);
            Matrix4f m = swing(r, right, 0.5f, true);
            for (Matrix4f other : poses) assertFalse(m.equals(other, 1e-3f), curve + " differs");
            poses.add(m);
            Matrix4f left = swing(r, class_1306.field_6182, 0.5f, true);
            // Conjugating by an X flip (mirror·m·mirror) must give the left-arm pose, within 1e-5.
            assertTrue(new Matrix4f(mirror).mul(m).mul(mirror).equals(left, 1e-5f), curve + " mirrored");
            // A quarter-way pose must differ, so each curve depends on progress.
            assertNotEquals(swing(r, right, 0.25f, true), m, curve + " follows the progress");
        }
    }

    static int swingDuration(class_1309 entity, int vanilla) {
        // Starts with the vanilla duration as the return value; the handler may replace it, and
        // the value left is returned.
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("getHandSwingDuration", true, vanilla);
        Weaver.call(entity, "talladex$swingSpeed", cir);
        return cir.getReturnValue();
    }

    @Test
    void swingSpeedChangesOnlyTheLocalPlayersSwing() {
        SwingAnimations s = ModuleManager.get(SwingAnimations.class);
        class_746 home = mc.field_1724;
        class_746 me = Weaver.weave(LivingEntityMixin.class, class_746.class, mc.field_1687, "Player");
        class_745 other = Weaver.weave(LivingEntityMixin.class, class_745.class, mc.field_1687, "Sparring");
        // The woven player becomes mc.field_1724 so the handler treats it as the local player; the
        // original is restored in finally.
        mc.field_1724 = me;
        try {
            s.speed.set(2.0);
            assertEquals(6, swingDuration(me, 6), "vanilla while disabled");
            s.setEnabled(true);
            // Speed 2.0 halves the duration: 6 becomes 3.
            assertEquals(3, swingDuration(me, 6));
            assertEquals(6, swingDuration(other, 6), "other players keep vanilla timing");
            s.speed.set(2.5);
            // At 2.5, a vanilla duration of 1 would give 0.4, but the result stays 1.
            assertEquals(1, swingDuration(me, 1), "never under one tick");
        } finally {
            mc.field_1724 = home;
        }
    }
}
