package dev.talladex.mixin;

import dev.talladex.TallaDex;
import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.NoHurtCam;
import dev.talladex.modules.world.SmoothZoom;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Frame-level hooks: the frame start notice, zoom FOV, and hurt tilt scaling.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /** Notify the mod that a new frame starts, before any rendering happens. */
    @Inject(method = "render", at = @At("HEAD"))
    private void talladex$frameStart(float tickDelta, long startTime, boolean tick, CallbackInfo ci) {
        TallaDex.onFrameStart();
    }

    /** Passes the world camera's FOV through {@link dev.talladex.modules.world.SmoothZoom}
     *  every rendered frame. */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void talladex$zoom(class_4184 camera, float tickDelta, boolean changingFov,
                                  CallbackInfoReturnable<Double> cir) {
        if (!changingFov) return;   // only the world camera
        SmoothZoom zoom = ModuleManager.get(SmoothZoom.class);
        // No isEnabled check here. SmoothZoom.apply gets the vanilla FOV every frame and returns
        // the FOV to use.
        cir.setReturnValue(zoom.apply(cir.getReturnValue()));
    }

    /**
     * NoHurtCam's view-shake intensity: scales the {@code 14.0} tilt constant used in
     * {@code tiltViewWhenHurt} by the module's shake factor.
     */
    @ModifyConstant(method = "tiltViewWhenHurt", constant = @Constant(doubleValue = 14.0))
    private double talladex$hurtShake(double original) {
        NoHurtCam m = ModuleManager.get(NoHurtCam.class);
        // Example: shake 0.5 turns the 14.0 constant into 7.0, and shake 0 removes the tilt.
        return m.isEnabled() ? original * m.shake() : original;
    }
}
