package dev.talladex.mixin;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.ItemPhysics;

import net.minecraft.class_1542;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_916;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the dropped-item pose in {@code render} with {@link ItemPhysics} while it is enabled.
 */
@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin {

    /** The renderer's own item renderer, handed on to the module. */
    @Shadow @Final private class_918 field_4726;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void talladex$physics(class_1542 entity, float yaw, float tickDelta, class_4587 matrices,
                                  class_4597 vertexConsumers, int light, CallbackInfo ci) {
        ItemPhysics m = ModuleManager.get(ItemPhysics.class);
        if (!m.isEnabled()) return;
        m.render(entity, tickDelta, matrices, vertexConsumers, light, field_4726);
        // Vanilla's bobbing and spinning pose is skipped for this item.
        ci.cancel();
    }
}
