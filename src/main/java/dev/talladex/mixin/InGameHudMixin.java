package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.hud.ArmorPotionHud;

import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the vanilla status-effect icons ({@code renderStatusEffectOverlay}) while
 * {@link ArmorPotionHud} shows the effects itself.
 */
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    @Inject(method = "renderStatusEffectOverlay", at = @At("HEAD"), cancellable = true)
    private void talladex$hideEffects(class_332 context, CallbackInfo ci) {
        // Only while the module is on with Potions and Hide Vanilla Effects both on.
        if (ModuleManager.get(ArmorPotionHud.class).hidesVanillaEffects()) ci.cancel();
    }
}
