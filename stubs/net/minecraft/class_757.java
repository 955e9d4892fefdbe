// Stand-in for the game's GameRenderer (class_757): its two built-in programs, its overlay
// texture, and a frame: the world pass (camera, clear to the sky colour, the world render events;
// terrain, entities and the vanilla sky are not drawn), then the HUD and the open screen.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.TallaDex;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class class_757 {
    private static class_5944 positionColor, positionTexColor;

    private final class_310 client;
    private final class_4608 overlay;
    private final class_4184 camera = new class_4184();

    private record Context(float tickDelta, class_4184 camera, class_4587 matrixStack, Matrix4f projectionMatrix)
            implements WorldRenderContext {}

    public class_757(class_310 client, class_4608 overlay) {
        this.client = client;
        this.overlay = overlay;
    }

    /** getPositionColorProgram */
    public static class_5944 method_34540() {
        // Built from inline GLSL on first use, unlike the game, which loads its programs from
        // resources when shaders reload.
        if (positionColor == null) positionColor = new class_5944("""
                #version 150
                in vec3 Position;
                in vec4 Color;
                uniform mat4 ModelViewMat;
                uniform mat4 ProjMat;
                out vec4 vertexColor;
                void main() {
                    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
                    vertexColor = Color;
                }
                """, """
                #version 150
                in vec4 vertexColor;
                uniform vec4 ColorModulator;
                out vec4 fragColor;
                void main() {
                    if (vertexColor.a == 0.0) discard;
                    fragColor = vertexColor * ColorModulator;
                }
                """, "Position", "Color");
        return positionColor;
    }

    /** getPositionTexColorProgram */
    public static class_5944 method_34543() {
        if (positionTexColor == null) positionTexColor = new class_5944("""
                #version 150
                in vec3 Position;
                in vec2 UV0;
                in vec4 Color;
                uniform mat4 ModelViewMat;
                uniform mat4 ProjMat;
                out vec2 texCoord0;
                out vec4 vertexColor;
                void main() {
                    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
                    texCoord0 = UV0;
                    vertexColor = Color;
                }
                """, """
                #version 150
                uniform sampler2D Sampler0;
                uniform vec4 ColorModulator;
                in vec2 texCoord0;
                in vec4 vertexColor;
                out vec4 fragColor;
                void main() {
                    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
                    if (color.a == 0.0) discard;
                    fragColor = color * ColorModulator;
                }
                """, "Position", "UV0", "Color");
        return positionTexColor;
    }

    /** getOverlayTexture */
    public class_4608 method_22975() {
        return overlay;
    }

    /** render(tickDelta, startTime, tick) */
    public void method_3192(float tickDelta, long startTime, boolean tick) {
        // in the game GameRendererMixin makes this call at the head of render
        TallaDex.onFrameStart();
        class_1041 window = client.method_22683();
        if (client.field_1687 != null && client.field_1724 != null) renderWorld(tickDelta);

        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, window.method_4486(), window.method_4502(), 0, 1000, 3000));
        RenderSystem.getModelViewMatrix().translation(0, 0, -2000);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        RenderSystem.disableDepthTest();
        class_332 ctx = new class_332(client);
        if (client.field_1687 != null && (!client.field_1690.field_1842 || client.field_1755 != null))
            HudRenderCallback.EVENT.invoker().onHudRender(ctx, tickDelta);
        if (client.field_1755 != null) {
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            client.field_1755.method_25394(ctx, (int) client.mouse.x, (int) client.mouse.y, client.lastFrameDuration);
        }
    }

    private void renderWorld(float tickDelta) {
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, client.field_1724, !perspective.method_31034(),
                perspective == class_5498.field_26666, tickDelta);
        // The view distance is fixed at 12 here rather than taken from the options as in the game.
        class_758.method_3210(camera, tickDelta, client.field_1687, 12, 0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

        class_1041 window = client.method_22683();
        // The field of view is fixed at 70 degrees here, while the game takes it from the options
        // and its FOV effects.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70),
                window.method_4489() / (float) window.method_4506(), 0.05f, 1024f);
        RenderSystem.setProjectionMatrix(projection);
        RenderSystem.getModelViewMatrix().identity();
        class_4587 matrices = new class_4587();
        matrices.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(camera.method_19330() + 180f));
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);

        Context ctx = new Context(tickDelta, camera, matrices, projection);
        // the game's own outline is a model, not drawn here whatever the listeners say
        if (client.field_1765 instanceof class_3965)
            WorldRenderEvents.BLOCK_OUTLINE.invoker().onBlockOutline(ctx, new WorldRenderContext.BlockOutlineContext() {});
        WorldRenderEvents.LAST.invoker().onLast(ctx);
    }
}
