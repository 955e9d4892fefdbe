package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.SmoothZoom;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@code onMouseScroll} so the wheel adjusts {@link SmoothZoom} while it is held.
 */
@Mixin(class_312.class)
public abstract class MouseMixin {

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void talladex$zoomScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // onScroll returns true only while zooming with Scroll Adjust on; the scroll is then
        // consumed, so the hotbar doesn't move.
        if (ModuleManager.get(SmoothZoom.class).onScroll(vertical)) ci.cancel();
    }
}
