package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.Freelook;
import dev.talladex.modules.world.SmoothZoom;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the camera-look path {@code changeLookDirection(double, double)}, where mouse deltas become
 * yaw/pitch. We use it to (a) scale deltas by a zoom factor so SmoothZoom slows the camera, and
 * (b) cancel it while Freelook consumes the look. Both modifiers are local-player-only.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin {

    /**
     * This class is shared by every entity, so each hook first checks for the local player. Other
     * entities keep their own deltas.
     */
    private boolean talladex$isLocalPlayer() {
        return (Object) this == class_310.method_1551().field_1724;
    }

    /** Scale the yaw (dx) delta by the zoom sensitivity factor. */
    @ModifyVariable(method = "changeLookDirection", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double talladex$zoomSensX(double dx) {
        // A factor of 1 leaves look speed unchanged. A factor of 0.25 makes a 40-unit mouse delta
        // turn like 10.
        return talladex$isLocalPlayer() ? dx * ModuleManager.get(SmoothZoom.class).sensitivityFactor() : dx;
    }

    /** Same, for pitch (dy). Both axes are scaled by the same factor. */
    @ModifyVariable(method = "changeLookDirection", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private double talladex$zoomSensY(double dy) {
        return talladex$isLocalPlayer() ? dy * ModuleManager.get(SmoothZoom.class).sensitivityFactor() : dy;
    }

    /** While Freelook is active the module consumes the look, so cancel the real yaw/pitch update. */
    @Inject(method = "changeLookDirection", at = @At("HEAD"), cancellable = true)
    private void talladex$freelook(double dx, double dy, CallbackInfo ci) {
        if (!talladex$isLocalPlayer()) return;
        // look returns true when Freelook takes the deltas. Cancelling then leaves the player's
        // real yaw and pitch unchanged.
        if (ModuleManager.get(Freelook.class).look(dx, dy)) ci.cancel();
    }
}
