// Stand-in for the game's ShaderProgram (class_5944): a GLSL program with the game's uniforms
// (projection, model-view, colour modulator, texture 0), attributes bound in format order.
package net.minecraft;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

public class class_5944 {
    private final int id;
    private final int proj, modelView, colorModulator, sampler;

    /**
     * Compiles GLSL passed in as strings, unlike the game's ShaderProgram, which loads its shaders
     * and its uniform list from resource files by name.
     */
    class_5944(String vertex, String fragment, String... attributes) {
        id = GL20.glCreateProgram();
        GL20.glAttachShader(id, compile(GL20.GL_VERTEX_SHADER, vertex));
        GL20.glAttachShader(id, compile(GL20.GL_FRAGMENT_SHADER, fragment));
        for (int i = 0; i < attributes.length; i++) GL20.glBindAttribLocation(id, i, attributes[i]);
        GL20.glLinkProgram(id);
        if (GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == 0)
            throw new IllegalStateException("link: " + GL20.glGetProgramInfoLog(id));
        proj = GL20.glGetUniformLocation(id, "ProjMat");
        modelView = GL20.glGetUniformLocation(id, "ModelViewMat");
        colorModulator = GL20.glGetUniformLocation(id, "ColorModulator");
        sampler = GL20.glGetUniformLocation(id, "Sampler0");
    }

    private static int compile(int type, String source) {
        int s = GL20.glCreateShader(type);
        GL20.glShaderSource(s, source);
        GL20.glCompileShader(s);
        if (GL20.glGetShaderi(s, GL20.GL_COMPILE_STATUS) == 0)
            throw new IllegalStateException("compile: " + GL20.glGetShaderInfoLog(s));
        return s;
    }

    void bind(Matrix4f projection, Matrix4f mv, float[] color) {
        GL20.glUseProgram(id);
        GL20.glUniformMatrix4fv(proj, false, projection.get(new float[16]));
        GL20.glUniformMatrix4fv(modelView, false, mv.get(new float[16]));
        GL20.glUniform4f(colorModulator, color[0], color[1], color[2], color[3]);
        if (sampler >= 0) GL20.glUniform1i(sampler, 0);
    }
}
