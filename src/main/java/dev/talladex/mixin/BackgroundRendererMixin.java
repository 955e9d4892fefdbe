package dev.talladex.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.module.ModuleManager;
import dev.talladex.modules.world.CustomSky;

import net.minecraft.class_4184;
import net.minecraft.class_5294;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_6854;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restyles fog distances and the clear colour for the Custom Sky module. We hook {@code applyFog}
 * TAIL (after vanilla sets the fog shader values) to change the fog range, and {@code render}
 * TAIL to change the clear colour, which is only done for the overworld sky.
 */
@Mixin(class_758.class)
public abstract class BackgroundRendererMixin {

    /** Static fields on {@code class_758}: the current clear colour (red, green, blue). */
    @Shadow private static float field_4034;
    @Shadow private static float field_4033;
    @Shadow private static float field_4032;

    @Inject(method = "applyFog", at = @At("TAIL"))
    private static void talladex$fog(class_4184 camera, class_758.class_4596 fogType, float viewDistance,
                                          boolean thickFog, float tickDelta, CallbackInfo ci) {
        CustomSky m = ModuleManager.get(CustomSky.class);
        // Only for the one fog type tested here, and never under thick fog. Other fog passes keep
        // vanilla values.
        if (!m.isEnabled() || !m.fog.on() || thickFog || fogType != class_758.class_4596.field_20946) return;
        // Only for this one camera submersion type. Other submersion keeps the vanilla range.
        if (camera.method_19334() != class_5636.field_27888) return;

        // At TAIL these getters return what vanilla just set, so fogRange receives vanilla's start
        // and end and returns the new pair.
        float[] r = m.fogRange(RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd());
        RenderSystem.setShaderFogStart(r[0]);
        RenderSystem.setShaderFogEnd(r[1]);
        RenderSystem.setShaderFogShape(class_6854.field_36350);
    }

    /**
     * Overwrite the clear colour at the TAIL of {@code render}: both the static colour fields
     * and {@link RenderSystem#clearColor}.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private static void talladex$fogColor(class_4184 camera, float tickDelta, class_638 world,
                                              int viewDistance, float skyDarkness, CallbackInfo ci) {
        CustomSky m = ModuleManager.get(CustomSky.class);
        if (!m.isEnabled() || !m.sky.on()) return;
        if (camera.method_19334() != class_5636.field_27888) return;
        // only override the overworld clear; end/nether keep vanilla colours
        if (world.method_28103().method_29992() != class_5294.class_5401.field_25640) return;

        float[] c = m.fogColor(field_4034, field_4033, field_4032, tickDelta);
        // A null colour from the module leaves vanilla's colour untouched.
        if (c == null) return;
        field_4034 = c[0];
        field_4033 = c[1];
        field_4032 = c[2];
        // Both the static fields and the live clear colour are written, so later reads of the
        // fields agree with the cleared buffer.
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0f);
    }
}
