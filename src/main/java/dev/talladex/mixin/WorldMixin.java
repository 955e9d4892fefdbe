package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.CustomSky;

import net.minecraft.class_1937;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Clears the client world's weather for the {@code Custom Sky} module's clear-weather option by
 * forcing the rain/thunder gradients to 0.
 */
@Mixin(class_1937.class)
public abstract class WorldMixin {

    private boolean talladex$clear() {
        // Only instances of class_638 are affected. Every other World subclass keeps its weather.
        if (!((Object) this instanceof class_638)) return false;
        CustomSky m = ModuleManager.get(CustomSky.class);
        return m.isEnabled() && m.clearWeather.on();
    }

    /** 0 rain gradient = no rain. */
    @Inject(method = "getRainGradient", at = @At("HEAD"), cancellable = true)
    private void talladex$rain(float delta, CallbackInfoReturnable<Float> cir) {
        // Returning at HEAD skips vanilla's gradient calculation entirely.
        if (talladex$clear()) cir.setReturnValue(0f);
    }

    /** 0 thunder gradient = no thunder. */
    @Inject(method = "getThunderGradient", at = @At("HEAD"), cancellable = true)
    private void talladex$thunder(float delta, CallbackInfoReturnable<Float> cir) {
        if (talladex$clear()) cir.setReturnValue(0f);
    }
}
