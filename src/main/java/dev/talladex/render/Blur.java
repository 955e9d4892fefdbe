package dev.talladex.render;

import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Dual-Kawase blur: the source is copied into a full-size texture, halved {@code passes} times with
 * a 5-tap down filter, then doubled back with an 8-tap up filter into the full-size texture, which
 * is the result. Each instance owns its chain of textures; {@link #blurMain} caches its result for
 * the frame, so any number of glass panels cost one blur.
 */
public final class Blur {
    private static GlProgram down, up;

    /** Level i is the source size shifted right by i; level 0 is the copy and, at the end, the result. */
    private int[] textures = new int[0];
    private int[] framebuffers = new int[0];
    private int width, height;

    private long frame = -1;
    private int result;

    /** Passes clip-space positions through, for full-screen quads. */
    static final String VERTEX = """
            #version 150
            in vec3 Position;
            in vec2 UV0;
            out vec2 vUV;
            void main() {
                gl_Position = vec4(Position.xy, 0.0, 1.0);
                vUV = UV0;
            }
            """;

    private static void programs() {
        if (down != null) return;
        down = new GlProgram("blur_down", VERTEX, """
                #version 150
                uniform sampler2D uTex;
                uniform vec2 uHalfTexel;    // half a texel of the source
                uniform float uOffset;
                in vec2 vUV;
                out vec4 fragColor;
                void main() {
                    vec2 o = uHalfTexel * uOffset;
                    vec4 sum = texture(uTex, vUV) * 4.0;
                    sum += texture(uTex, vUV - o);
                    sum += texture(uTex, vUV + o);
                    sum += texture(uTex, vUV + vec2(o.x, -o.y));
                    sum += texture(uTex, vUV - vec2(o.x, -o.y));
                    fragColor = sum / 8.0;
                }
                """);
        up = new GlProgram("blur_up", VERTEX, """
                #version 150
                uniform sampler2D uTex;
                uniform vec2 uHalfTexel;
                uniform float uOffset;
                in vec2 vUV;
                out vec4 fragColor;
                void main() {
                    vec2 o = uHalfTexel * uOffset;
                    vec4 sum = texture(uTex, vUV + vec2(-o.x * 2.0, 0.0));
                    sum += texture(uTex, vUV + vec2(-o.x, o.y)) * 2.0;
                    sum += texture(uTex, vUV + vec2(0.0, o.y * 2.0));
                    sum += texture(uTex, vUV + vec2(o.x, o.y)) * 2.0;
                    sum += texture(uTex, vUV + vec2(o.x * 2.0, 0.0));
                    sum += texture(uTex, vUV + vec2(o.x, -o.y)) * 2.0;
                    sum += texture(uTex, vUV + vec2(0.0, -o.y * 2.0));
                    sum += texture(uTex, vUV + vec2(-o.x, -o.y)) * 2.0;
                    fragColor = sum / 12.0;
                }
                """);
    }

    /**
     * The main framebuffer blurred, as a GL texture covering the whole framebuffer. Made by the first
     * call of a frame; later calls in the same frame return the same texture unchanged.
     */
    public int blurMain(int passes, float offset) {
        if (frame == Frame.count()) return result;
        frame = Frame.count();
        class_276 fb = class_310.method_1551().method_1522();
        result = blur(fb.field_1476, fb.field_1482, fb.field_1481, passes, offset);
        return result;
    }

    /**
     * Blurs the colour of framebuffer {@code source} ({@code width}×{@code height}) and returns the
     * texture holding the result. The GL state it touches is restored, including both framebuffer
     * bindings.
     */
    int blur(int source, int width, int height, int passes, float offset) {
        programs();
        int drawFb = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFb = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int texture0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);
        // A scissor (a clipped GUI region) would also clip the copy and the passes.
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);

        ensure(width, height, passes + 1);
        // Copy first, so the passes sample our own linear, edge-clamped texture.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers[0]);
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        down.bind();
        down.set1i("uTex", 0);
        down.set1f("uOffset", offset);
        for (int i = 1; i <= passes; i++) pass(down, i - 1, i);
        up.bind();
        up.set1i("uTex", 0);
        up.set1f("uOffset", offset);
        for (int i = passes - 1; i >= 0; i--) pass(up, i + 1, i);

        GL20.glUseProgram(program);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFb);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFb);
        GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture0);
        GL13.glActiveTexture(activeTexture);
        enable(GL11.GL_BLEND, blend);
        enable(GL11.GL_SCISSOR_TEST, scissor);
        enable(GL11.GL_DEPTH_TEST, depth);
        enable(GL11.GL_CULL_FACE, cull);
        return textures[0];
    }

    /** One filter pass from level {@code from} into level {@code to}, with the bound program. */
    private void pass(GlProgram p, int from, int to) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffers[to]);
        GL11.glViewport(0, 0, size(width, to), size(height, to));
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[from]);
        p.set2f("uHalfTexel", 0.5f / size(width, from), 0.5f / size(height, from));
        fullscreenQuad();
    }

    /** A quad over all of clip space, UV 0..1, drawn with the bound program. */
    static void fullscreenQuad() {
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        bb.method_22912(-1, -1, 0).method_22913(0, 0).method_39415(-1).method_1344();
        bb.method_22912(1, -1, 0).method_22913(1, 0).method_39415(-1).method_1344();
        bb.method_22912(1, 1, 0).method_22913(1, 1).method_39415(-1).method_1344();
        bb.method_22912(-1, 1, 0).method_22913(0, 1).method_39415(-1).method_1344();
        class_286.method_43437(bb.method_1326());
    }

    /** (Re)creates the texture chain when the source size changes or more levels are needed. */
    private void ensure(int w, int h, int levels) {
        if (w == width && h == height && textures.length >= levels) return;
        for (int fb : framebuffers) GL30.glDeleteFramebuffers(fb);
        for (int tex : textures) GL11.glDeleteTextures(tex);
        width = w;
        height = h;
        textures = new int[levels];
        framebuffers = new int[levels];
        for (int i = 0; i < levels; i++) {
            textures[i] = texture(size(w, i), size(h, i));
            framebuffers[i] = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffers[i]);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, textures[i], 0);
        }
    }

    /** An RGBA8 texture with linear filtering (the filters rely on it) and clamped edges. */
    static int texture(int w, int h) {
        int tex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        return tex;
    }

    private static int size(int full, int level) { return Math.max(1, full >> level); }

    static void enable(int cap, boolean on) {
        if (on) GL11.glEnable(cap);
        else GL11.glDisable(cap);
    }
}
