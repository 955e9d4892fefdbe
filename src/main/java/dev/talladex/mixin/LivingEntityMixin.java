/*
 * Adjusts the hand-swing duration a living entity reports. The vanilla value is computed first,
 * then replaced by the module's result for the client's own player.
 */
package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.SwingAnimations;

import net.minecraft.class_1309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks {@code getHandSwingDuration()} to retime the local player's hand swing through
 * {@link SwingAnimations}.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    @Inject(method = "getHandSwingDuration", at = @At("RETURN"), cancellable = true)
    private void talladex$swingSpeed(CallbackInfoReturnable<Integer> cir) {
        // An identity check against the client's player, so other players and mobs keep vanilla
        // timing.
        if ((Object) this != class_310.method_1551().field_1724) return;   // local player only
        SwingAnimations m = ModuleManager.get(SwingAnimations.class);
        // At RETURN, cir already holds the vanilla duration, which is passed to the module as its
        // input.
        if (m.isEnabled()) cir.setReturnValue(m.swingDuration(cir.getReturnValue()));
    }
}
