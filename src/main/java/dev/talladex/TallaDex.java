/*
 * Client entry point: registers three key bindings, builds the modules, loads the config and then
 * connects Fabric client events to module hooks. ModuleManager.init must run before
 * ConfigManager.load, because load walks ModuleManager.all() to apply saved state. The tick, HUD,
 * world and attack callbacks each loop over ModuleManager.all() and call a hook only on enabled
 * modules. onFrameStart instead calls onFrame on every module. The config is written back when the
 * client is stopping, and the self-test hook is registered last.
 */
package dev.talladex;

import dev.talladex.config.ConfigManager;
import dev.talladex.fx.ParticleSystem;
import dev.talladex.fx.Rings;
import dev.talladex.gui.ClickGui;
import dev.talladex.gui.HudEditorScreen;
import dev.talladex.module.HudModule;
import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.BlockOutline;
import dev.talladex.render.Bloom;
import dev.talladex.render.Frame;
import dev.talladex.render.Render3D;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.Anim;
import dev.talladex.util.TargetTracker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.MixinEnvironment;

public class TallaDex implements ClientModInitializer {
    public static final String ID = "talladex";
    public static final String VERSION = "1.0.0";
    private static final String CATEGORY = "key.categories." + ID;

    public static class_304 GUI_KEY;
    public static class_304 ZOOM_KEY;
    public static class_304 FREELOOK_KEY;

    @Override
    public void onInitializeClient() {
        // Default keys are right shift for the GUI, C for zoom and left alt for freelook, all
        // under the key.categories.talladex category.
        GUI_KEY = KeyBindingHelper.registerKeyBinding(new class_304("key." + ID + ".gui",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT_SHIFT, CATEGORY));
        ZOOM_KEY = KeyBindingHelper.registerKeyBinding(new class_304("key." + ID + ".zoom",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, CATEGORY));
        FREELOOK_KEY = KeyBindingHelper.registerKeyBinding(new class_304("key." + ID + ".freelook",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY));

        ModuleManager.init();
        ConfigManager.load();

        // ----- ticking -----
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Repeats while method_1436 returns true. A ClickGui is created only when
            // mc.field_1755 is null, so presses made while any screen is open open nothing.
            while (GUI_KEY.method_1436()) {
                if (mc.field_1755 == null) mc.method_1507(new ClickGui());
            }
            // The tracker is ticked before the modules, so each onTick on this tick runs after
            // TargetTracker.tick.
            TargetTracker.tick();
            for (Module m : ModuleManager.all()) if (m.isEnabled()) m.onTick();
        });

        // ----- 2D HUD -----
        HudRenderCallback.EVENT.register((ctx, tickDelta) -> {
            class_310 mc = class_310.method_1551();
            ctx.method_51452();
            boolean editor = mc.field_1755 instanceof HudEditorScreen;
            // In the skip test && binds tighter than ||, so a module is skipped when it is
            // disabled, or when the editor is open and it is a HudModule.
            for (Module m : ModuleManager.all()) {
                // HUD modules are skipped while the HUD editor is open.
                if (!m.isEnabled() || editor && m instanceof HudModule) continue;
                m.onHud(ctx, tickDelta);
            }
        });

        // ----- world (3D) -----
        WorldRenderEvents.LAST.register(ctx -> {
            // Particles are updated before anything renders. All drawing by Rings, the particle
            // system and module onWorld calls happens between Bloom.begin and Bloom.end.
            Render3D.setup(ctx);
            Bloom.begin();
            ParticleSystem.INSTANCE.update();
            Rings.INSTANCE.render();
            ParticleSystem.INSTANCE.render();
            for (Module m : ModuleManager.all()) if (m.isEnabled()) m.onWorld(ctx);
            Bloom.end();
        });

        // ----- vanilla block outline is suppressed while BlockOutline is enabled -----
        WorldRenderEvents.BLOCK_OUTLINE.register((wctx, octx) ->
                !ModuleManager.get(BlockOutline.class).isEnabled());

        // ----- hit detection -----
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only reacts when world.field_9236 is true and the attacker is the client's own
            // player. Attacks by other players never reach TargetTracker or the modules.
            if (world.field_9236 && player == class_310.method_1551().field_1724) {
                TargetTracker.onAttack(entity);
                for (Module m : ModuleManager.all()) if (m.isEnabled()) m.onAttack(entity);
            }
            // The same class_1269.field_5811 value is returned for every attack, whether or not
            // the branch above ran.
            return class_1269.field_5811;
        });

        // ----- startup / shutdown -----
        ClientLifecycleEvents.CLIENT_STARTED.register(mc -> {
            // -Dtalladex.audit=true : run a Mixin audit once the client has started.
            if (Boolean.getBoolean("talladex.audit")) {
                // Runs once per start and only with -Dtalladex.audit=true; the message prints
                // after audit returns.
                MixinEnvironment.getCurrentEnvironment().audit();
                System.out.println("[TallaDex] Mixin audit finished");
            }
        });
        // Saves on shutdown, so changes made during the session reach talladex.json only if the
        // client stops normally or something else calls save.
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> ConfigManager.save());

        // ----- visual self-test (-Dtalladex.selftest=true) -----
        SelfTest.register();
    }

    /** Per-frame hook: advances frame state, animations and theme, then
     *  notifies every module. */
    public static void onFrameStart() {
        Frame.next();
        Anim.tick();
        ThemeManager.tick();
        // Frame, Anim and ThemeManager advance before any module is notified. Unlike the other
        // hooks, onFrame is not gated on isEnabled.
        for (Module m : ModuleManager.all()) m.onFrame();
    }
}
