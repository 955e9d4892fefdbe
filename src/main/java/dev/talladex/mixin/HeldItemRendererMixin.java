package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.SwingAnimations;

import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * First-person item hooks for {@link SwingAnimations}: the swing curve replaces
 * {@code applySwingOffset}, and {@code applyEquipOffset} loses its re-equip dip and gains the
 * module's offset and scale. All of it only while the module is enabled.
 */
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    @Inject(method = "applySwingOffset", at = @At("HEAD"), cancellable = true)
    private void talladex$swing(class_4587 matrices, class_1306 arm, float swingProgress, CallbackInfo ci) {
        SwingAnimations m = ModuleManager.get(SwingAnimations.class);
        if (!m.isEnabled()) return;
        // The chosen curve replaces vanilla's swing rotation entirely.
        m.applySwing(matrices, arm, swingProgress);
        ci.cancel();
    }

    /** Equip progress 0 keeps the item in place while it is switched. */
    @ModifyVariable(method = "applyEquipOffset", at = @At("HEAD"), argsOnly = true)
    private float talladex$noDip(float equipProgress) {
        SwingAnimations m = ModuleManager.get(SwingAnimations.class);
        return m.isEnabled() && m.noReequip.on() ? 0f : equipProgress;
    }

    /** At TAIL the item sits at vanilla's equip position; the offset and scale go on top. */
    @Inject(method = "applyEquipOffset", at = @At("TAIL"))
    private void talladex$itemTransform(class_4587 matrices, class_1306 arm, float equipProgress, CallbackInfo ci) {
        SwingAnimations m = ModuleManager.get(SwingAnimations.class);
        if (m.isEnabled()) m.applyItemTransform(matrices, arm);
    }
}
