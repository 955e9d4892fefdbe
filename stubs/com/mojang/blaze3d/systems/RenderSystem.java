// Stand-in for the game's RenderSystem: state calls go straight to GL. The chosen program, its
// textures, colour modulator and matrices are kept here for BufferRenderer's draws; fog values are
// kept as plain data (nothing draws fog here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import net.minecraft.class_6854;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private RenderSystem() {}

    private static Supplier<class_5944> shader;
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f modelView = new Matrix4f();
    private static float fogStart, fogEnd = 1;
    private static class_6854 fogShape = class_6854.field_36350;
    private static int blank;

    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }

    public static void defaultBlendFunc() {
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {
        GL11.glBlendFunc(src.value, dst.value);
    }

    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void depthMask(boolean mask) { GL11.glDepthMask(mask); }
    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
    public static void clearColor(float r, float g, float b, float a) { GL11.glClearColor(r, g, b, a); }

    public static void setShader(Supplier<class_5944> program) { shader = program; }
    public static class_5944 getShader() { return shader == null ? null : shader.get(); }

    /** An id the texture manager doesn't know binds a blank white texture. */
    public static void setShaderTexture(int unit, class_2960 id) {
        // The game's texture manager, given an id it lacks, registers it and falls back to its
        // missing-texture image when loading fails. So a wrong id that draws plain white through
        // this stub would show that image in the game.
        class_1043 t = class_310.method_1551().method_1531().method_4619(id);
        shaderTextures[unit] = t != null ? t.method_4624() : blank();
    }

    public static void setShaderTexture(int unit, int glId) { shaderTextures[unit] = glId; }
    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setProjectionMatrix(Matrix4f m) { projection.set(m); }
    public static Matrix4f getProjectionMatrix() { return projection; }
    /** The model-view matrix; the start sets it for the world and the HUD pass. */
    public static Matrix4f getModelViewMatrix() { return modelView; }

    public static float getShaderFogStart() { return fogStart; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogStart(float v) { fogStart = v; }
    public static void setShaderFogEnd(float v) { fogEnd = v; }
    public static void setShaderFogShape(class_6854 s) { fogShape = s; }

    private static int blank() {
        if (blank == 0) {
            blank = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, blank);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 1, 1, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                    new int[]{0xFFFFFFFF});
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        }
        return blank;
    }
}
