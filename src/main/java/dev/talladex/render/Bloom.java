package dev.talladex.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.config.Settings;

import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * World-effect bloom. Between {@link #begin} and {@link #end} the effects draw into an offscreen
 * colour target that shares the main depth buffer (so the world still hides them); {@code end}
 * blurs that target and composites both onto the main framebuffer: the pass itself over the scene
 * (its colour is premultiplied by the blending Render3D uses) plus the blurred glow, added and
 * scaled by {@link Settings#bloomStrength()}. With bloom off both calls do nothing.
 */
public final class Bloom {
    private Bloom() {}

    private static final int PASSES = 4;
    private static final float OFFSET = 2f;
    private static final Blur BLUR = new Blur();

    private static GlProgram composite;
    private static int framebuffer, texture, width, height, depth;
    private static boolean active;

    private static GlProgram program() {
        if (composite == null) {
            composite = new GlProgram("bloom_composite", Blur.VERTEX,
                    """
                    #version 150
                    uniform sampler2D uScene;
                    uniform sampler2D uGlow;
                    uniform float uStrength;
                    in vec2 vUV;
                    out vec4 fragColor;
                    void main() {
                        vec4 pass = texture(uScene, vUV);
                        vec3 glow = texture(uGlow, vUV).rgb * uStrength;
                        fragColor = vec4(pass.rgb + glow, pass.a);
                    }
                    """);
        }
        return composite;
    }

    /** Redirects drawing to the cleared offscreen target when bloom is on. */
    public static void begin() {
        if (!Settings.bloomEnabled()) return;
        class_276 main = class_310.method_1551().method_1522();
        ensure(main);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL11.glViewport(0, 0, width, height);
        float[] clear = new float[4];
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clear);
        GL11.glClearColor(0, 0, 0, 0);
        // Only colour: the depth belongs to the main framebuffer.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glClearColor(clear[0], clear[1], clear[2], clear[3]);
        active = true;
    }

    /** Composites the offscreen pass and its glow onto the main framebuffer, which is left bound. */
    public static void end() {
        if (!active) return;
        active = false;
        int glow = BLUR.blur(framebuffer, width, height, PASSES, OFFSET);
        class_310.method_1551().method_1522().method_1235(true);

        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int texture1 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glow);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int texture0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        // Premultiplied "over" for the pass; the glow in its rgb adds on top regardless of alpha.
        GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GlProgram p = program();
        p.bind();
        p.set1i("uScene", 0);
        p.set1i("uGlow", 1);
        p.set1f("uStrength", Settings.bloomStrength());
        Blur.fullscreenQuad();

        GL20.glUseProgram(program);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture0);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture1);
        GL13.glActiveTexture(activeTexture);
        RenderSystem.defaultBlendFunc();
        Blur.enable(GL11.GL_BLEND, blend);
        Blur.enable(GL11.GL_DEPTH_TEST, depthTest);
        Blur.enable(GL11.GL_CULL_FACE, cull);
    }

    /** (Re)creates the offscreen target at the main framebuffer's size, on its depth attachment. */
    private static void ensure(class_276 main) {
        int d = main.method_30278();
        if (framebuffer != 0 && width == main.field_1482 && height == main.field_1481 && depth == d) return;
        if (framebuffer != 0) {
            GL30.glDeleteFramebuffers(framebuffer);
            GL11.glDeleteTextures(texture);
        }
        width = main.field_1482;
        height = main.field_1481;
        depth = d;
        int bound = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        texture = Blur.texture(width, height);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, bound);
        framebuffer = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depth, 0);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Bloom framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }
}
