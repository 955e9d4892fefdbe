/*
 * Sets a shared static flag for the span of each lightmap update: true at entry and false at
 * return. Code that reads it elsewhere can then tell when it is running inside that rebuild.
 */
package dev.talladex.mixin;

import dev.talladex.modules.world.Fullbright;

import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Brackets {@link Fullbright}'s gamma boost to the lightmap rebuild only — see {@link Fullbright}. */
@Mixin(class_765.class)
public abstract class LightmapTextureManagerMixin {

    @Inject(method = "update", at = @At("HEAD"))
    private void talladex$begin(float delta, CallbackInfo ci) {
        // Set at HEAD so every read made during the update sees true.
        Fullbright.inLightmap = true;
    }

    @Inject(method = "update", at = @At("RETURN"))
    private void talladex$end(float delta, CallbackInfo ci) {
        Fullbright.inLightmap = false;
    }
}
