/*
 * Runs after the client has handled each entity-status packet. Only when the status is the totem
 * one, a client world is loaded and the effects module is enabled does it resolve the packet's
 * entity and hand it to the module.
 */
package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.combat.TotemPopFx;

import net.minecraft.class_1297;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@code onEntityStatus} to catch the totem-pop entity status byte (35) and
 * feed the entity to {@link TotemPopFx}.
 */
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {

    @Inject(method = "onEntityStatus", at = @At("TAIL"))
    private void talladex$totem(class_2663 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // Exits before any module lookup, and resolving the entity needs the client world checked
        // here.
        if (packet.method_11470() != 35 || mc.field_1687 == null) return;
        TotemPopFx fx = ModuleManager.get(TotemPopFx.class);
        if (!fx.isEnabled()) return;
        // The entity may not exist in the client world, so a null result is skipped.
        class_1297 e = packet.method_11469(mc.field_1687);
        if (e != null) fx.onTotem(e);
    }
}
