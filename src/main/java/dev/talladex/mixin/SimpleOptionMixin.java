package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.Fullbright;

import net.minecraft.class_310;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks {@code getValue()} to report a boosted gamma while the lightmap is rebuilding, so the
 * lightmap is computed with {@link Fullbright}'s gamma instead of the slider value.
 */
@Mixin(class_7172.class)
public abstract class SimpleOptionMixin<T> {

    /**
     * Read directly instead of through getValue, which would re-enter this hook.
     */
    @Shadow T field_37868;   // the current value of the option

    @Inject(method = "getValue", at = @At("HEAD"), cancellable = true)
    private void talladex$gamma(CallbackInfoReturnable<T> cir) {
        if (!Fullbright.inLightmap) return;   // only during the lightmap rebuild; everything else untouched
        class_310 mc = class_310.method_1551();
        // Identity check: only the option instance returned by method_42473 is replaced, and only
        // while it holds a Double.
        if (mc.field_1690 != null && this == (Object) mc.field_1690.method_42473() && field_37868 instanceof Double g) {
            @SuppressWarnings("unchecked") T boosted = (T) Double.valueOf(ModuleManager.get(Fullbright.class).gamma(g.floatValue()));
            cir.setReturnValue(boosted);
        }
    }
}
