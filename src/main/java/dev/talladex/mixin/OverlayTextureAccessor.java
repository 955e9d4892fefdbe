package dev.talladex.mixin;

import net.minecraft.class_1043;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the texture held by vanilla's {@code OverlayTexture}, which has no getter for it. */
@Mixin(class_4608.class)
public interface OverlayTextureAccessor {
    /**
     * The string must match the field name in the target class. The method name can change freely.
     */
    @Accessor("texture") class_1043 talladex$texture();
}
