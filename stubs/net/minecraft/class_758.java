// Stand-in for the game's BackgroundRenderer (class_758): the clear colour follows the time of day,
// sky blue by day and dark at night; fog values are left as they are.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_758 {
    private class_758() {}

    private static float field_4034, field_4033, field_4032;

    /** render(camera, tickDelta, world, viewDistance, skyDarkness) */
    public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
        float day = class_3532.method_15363(class_3532.method_15362(world.method_30274(tickDelta) * (float) (Math.PI * 2)) * 2 + 0.5f, 0, 1);
        field_4034 = 0.02f + 0.45f * day;
        field_4033 = 0.03f + 0.62f * day;
        field_4032 = 0.08f + 0.92f * day;
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0f);
    }

    public enum class_4596 {
        field_20945, field_20946
    }
}
