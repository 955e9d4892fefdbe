package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.Freelook;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Feeds {@link Freelook}'s angles into the {@code setRotation} call of {@code update}, so the camera
 * looks (and in third person orbits) where freelook points while the player keeps its own rotation.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @ModifyArg(method = "update", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/Camera;setRotation(FF)V"), index = 0)
    private float talladex$yaw(float yaw) {
        // controlsCamera also holds during the smooth return, so the camera eases back.
        Freelook f = ModuleManager.get(Freelook.class);
        return f.controlsCamera() ? f.yaw() : yaw;
    }

    @ModifyArg(method = "update", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/render/Camera;setRotation(FF)V"), index = 1)
    private float talladex$pitch(float pitch) {
        Freelook f = ModuleManager.get(Freelook.class);
        return f.controlsCamera() ? f.pitch() : pitch;
    }
}
