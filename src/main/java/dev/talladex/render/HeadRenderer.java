package dev.talladex.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * A player's head as a small shaded cube in the HUD, textured from the head faces of the 64×64
 * skin. The cube is turned in software and only the faces turned toward the viewer are drawn, so
 * it needs no depth buffer and layers with the rest of the HUD like any flat quad.
 */
public final class HeadRenderer {
    private HeadRenderer() {}

    /**
     * The head faces in GUI space (x right, y down, z toward the viewer), the head looking at the
     * viewer: outward normal, then four corners in units of half an edge, each with its skin u, v in
     * pixels. The corners run top-left, bottom-left, bottom-right, top-right of the texture rect.
     * The side strip v 8..16 wraps around the head: right (the head's own right, on the viewer's
     * left), front, left, back.
     */
    private static final float[][] FACES = {
            // front
            {0, 0, 1,   -1, -1, 1, 8, 8,    -1, 1, 1, 8, 16,    1, 1, 1, 16, 16,    1, -1, 1, 16, 8},
            // right
            {-1, 0, 0,  -1, -1, -1, 0, 8,   -1, 1, -1, 0, 16,   -1, 1, 1, 8, 16,    -1, -1, 1, 8, 8},
            // left
            {1, 0, 0,   1, -1, 1, 16, 8,    1, 1, 1, 16, 16,    1, 1, -1, 24, 16,   1, -1, -1, 24, 8},
            // back
            {0, 0, -1,  1, -1, -1, 24, 8,   1, 1, -1, 24, 16,   -1, 1, -1, 32, 16,  -1, -1, -1, 32, 8},
            // top: v 8 is the front edge
            {0, -1, 0,  -1, -1, -1, 8, 0,   -1, -1, 1, 8, 8,    1, -1, 1, 16, 8,    1, -1, -1, 16, 0},
            // bottom: v 0 is the front edge
            {0, 1, 0,   -1, 1, 1, 16, 0,    -1, 1, -1, 16, 8,   1, 1, -1, 24, 8,    1, 1, 1, 24, 0},
    };

    /** Light from the upper left, in front. */
    private static final Vector3f LIGHT = new Vector3f(-0.35f, -0.55f, 0.76f).normalize();

    public static class_2960 skinOf(class_742 player) {
        return player.method_3117();
    }

    /**
     * Draws the head centred on {@code cx, cy}, an edge of 0.7 × {@code size} so that, turned, it
     * spans about {@code size}. Yaw turns about the vertical, pitch about the horizontal (negative
     * shows the top), roll in the screen plane, all in degrees; {@code hurt} 0..1 tints it red,
     * {@code alpha} fades it.
     */
    public static void draw(class_4587 ms, class_2960 skin, float cx, float cy, float size,
                            float yaw, float pitch, float roll, float hurt, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        if (a < 3) return;
        Quaternionf q = new Quaternionf().rotationYXZ((float) Math.toRadians(yaw), (float) Math.toRadians(pitch),
                (float) Math.toRadians(roll));
        float half = size * 0.35f;
        Matrix4f m = ms.method_23760().method_23761();

        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        Vector3f n = new Vector3f(), p = new Vector3f();
        for (float[] f : FACES) {
            q.transform(n.set(f[0], f[1], f[2]));
            // Back-face culling in software: a convex cube needs nothing more to look solid.
            if (n.z <= 0.001f) continue;
            float shade = 0.55f + 0.45f * Math.max(0f, n.dot(LIGHT));
            int r = Math.round(shade * 255f);
            int gb = Math.round(shade * (1f - 0.65f * hurt) * 255f);
            for (int k = 0; k < 4; k++) {
                int o = 3 + k * 5;
                q.transform(p.set(f[o], f[o + 1], f[o + 2]).mul(half));
                // Flattened onto the screen plane (orthographic): only the drawn faces' x, y matter.
                bb.method_22918(m, cx + p.x, cy + p.y, 0).method_22913(f[o + 3] / 64f, f[o + 4] / 64f)
                        .method_1336(r, gb, gb, a).method_1344();
            }
        }

        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, skin);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        class_286.method_43433(bb.method_1326());
        RenderSystem.enableCull();
        if (depth) RenderSystem.enableDepthTest();
    }
}
