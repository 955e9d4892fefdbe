package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.CustomSky;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5294;
import net.minecraft.class_5636;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the HEAD of {@code renderSky(MatrixStack, Matrix4f, float, Camera, boolean, Runnable)} so
 * {@code Custom Sky} can draw its own overworld sky instead of vanilla's. Vanilla is cancelled only
 * when the module draws; otherwise the method runs untouched.
 */
@Mixin(class_761.class)
public abstract class WorldRendererMixin {

    @Inject(method = "renderSky(Lnet/minecraft/client/util/math/MatrixStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/render/Camera;ZLjava/lang/Runnable;)V",
            at = @At("HEAD"), cancellable = true)
    private void talladex$sky(class_4587 matrices, Matrix4f projectionMatrix, float tickDelta,
                                  class_4184 camera, boolean thickFog, Runnable fogCallback, CallbackInfo ci) {
        CustomSky sky = ModuleManager.get(CustomSky.class);
        class_310 mc = class_310.method_1551();
        // Every early return leaves the sky to vanilla, and all of them happen before the fog
        // callback runs.
        if (!sky.isEnabled() || !sky.sky.on() || mc.field_1687 == null || thickFog) return;
        // only override the overworld sky; end/nether keep their own
        if (mc.field_1687.method_28103().method_29992() != class_5294.class_5401.field_25640) return;
        // for these camera submersion types, let vanilla render the sky
        class_5636 sub = camera.method_19334();
        // Both submersion types tested here fall back to vanilla.
        if (sub == class_5636.field_27885 || sub == class_5636.field_27887) return;

        // run vanilla's fog callback first
        fogCallback.run();

        // draw our sky, then cancel vanilla
        sky.renderSky(matrices, tickDelta);
        // Cancelling also skips vanilla's own call of the fog callback, so it has to run above,
        // before our sky.
        ci.cancel();
    }
}
