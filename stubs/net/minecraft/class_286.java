// Stand-in for the game's BufferRenderer (class_286): uploads a built buffer and draws it as
// triangles, either with the program RenderSystem.setShader chose or with the bound program.
// Attribute i is the format's element i.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class class_286 {
    private class_286() {}

    private static int vao, vbo;

    /** drawWithGlobalProgram */
    public static void method_43433(class_287.class_7433 buffer) {
        class_5944 program = RenderSystem.getShader();
        if (program == null) return;
        program.bind(RenderSystem.getProjectionMatrix(), RenderSystem.getModelViewMatrix(), RenderSystem.getShaderColor());
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, RenderSystem.getShaderTexture(0));
        method_43437(buffer);
        GL20.glUseProgram(0);
    }

    /** draw with the program that is bound */
    public static void method_43437(class_287.class_7433 buffer) {
        if (buffer.vertexCount() == 0) return;
        if (vao == 0) {
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
        }
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer.data(), GL15.GL_STREAM_DRAW);
        class_293 format = buffer.format();
        int offset = 0;
        for (int i = 0; i < 3; i++) GL20.glDisableVertexAttribArray(i);
        for (int i = 0; i < format.elements.size(); i++) {
            class_293.Element e = format.elements.get(i);
            boolean color = e == class_293.Element.COLOR;
            GL20.glVertexAttribPointer(i, e.count, color ? GL11.GL_UNSIGNED_BYTE : GL11.GL_FLOAT, color, format.stride, offset);
            GL20.glEnableVertexAttribArray(i);
            offset += e.bytes;
        }
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, buffer.vertexCount());
        GL30.glBindVertexArray(0);
    }
}
