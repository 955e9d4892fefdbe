package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.NoHurtCam;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * NoHurtCam's fire-overlay softening. The fire renderer ({@code renderFireOverlay}) uses a hard-coded
 * Y offset ({@code -0.3F}) and a fixed alpha ({@code 0.9F}):
 *
 * <ul>
 *   <li>{@link #talladex$hideFire} — cancel the overlay when {@code fireHeight} is about 0.</li>
 *   <li>{@link #talladex$fireHeight} — lower the {@code -0.3} offset by {@code (1 - fireHeight) * 0.55}.</li>
 *   <li>{@link #talladex$fireAlpha} — multiply the {@code 0.9F} opacity by {@code fireOpacity}.</li>
 * </ul>
 */
@Mixin(class_4603.class)
public abstract class InGameOverlayRendererMixin {

    @Inject(method = "renderFireOverlay", at = @At("HEAD"), cancellable = true)
    private static void talladex$hideFire(class_310 client, class_4587 matrices, CallbackInfo ci) {
        NoHurtCam m = ModuleManager.get(NoHurtCam.class);
        // Below 0.001 the overlay is skipped entirely rather than drawn fully lowered.
        if (m.isEnabled() && m.fireHeight() <= 0.001f) ci.cancel();
    }

    @ModifyConstant(method = "renderFireOverlay", constant = @Constant(floatValue = -0.3f))
    private static float talladex$fireHeight(float y) {
        NoHurtCam m = ModuleManager.get(NoHurtCam.class);
        // Example: fireHeight 1 keeps -0.3, 0.5 gives -0.3 - 0.275 = -0.575, and 0 would give
        // -0.85.
        return m.isEnabled() ? y - (1f - m.fireHeight()) * 0.55f : y;
    }

    @ModifyConstant(method = "renderFireOverlay", constant = @Constant(floatValue = 0.9f))
    private static float talladex$fireAlpha(float a) {
        NoHurtCam m = ModuleManager.get(NoHurtCam.class);
        // Example: fireOpacity 0.5 turns 0.9 into 0.45.
        return m.isEnabled() ? a * m.fireOpacity() : a;
    }
}
