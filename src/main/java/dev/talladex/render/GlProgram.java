package dev.talladex.render;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * A linked GLSL program of our own, drawn with {@code class_286.method_43437}. Attribute locations
 * follow the vertex format's element order (Position, UV0, Color), because the buffer renderer
 * enables attribute i for element i. Uniforms are set by name and their locations cached.
 */
public final class GlProgram {
    private final int id;
    private final Object2IntOpenHashMap<String> locations = new Object2IntOpenHashMap<>();

    public GlProgram(String name, String vertexSource, String fragmentSource) {
        // Marks a name not looked up yet; GL's own -1 (no such uniform) makes glUniform* a no-op.
        locations.defaultReturnValue(Integer.MIN_VALUE);
        int vs = compile(name, GL20.GL_VERTEX_SHADER, vertexSource);
        int fs = compile(name, GL20.GL_FRAGMENT_SHADER, fragmentSource);
        id = GL20.glCreateProgram();
        GL20.glAttachShader(id, vs);
        GL20.glAttachShader(id, fs);
        // Must be bound before linking to take effect.
        GL20.glBindAttribLocation(id, 0, "Position");
        GL20.glBindAttribLocation(id, 1, "UV0");
        GL20.glBindAttribLocation(id, 2, "Color");
        GL20.glLinkProgram(id);
        // The shaders are no longer needed once linked (or once linking has failed).
        GL20.glDetachShader(id, vs);
        GL20.glDetachShader(id, fs);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);
        if (GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(id);
            GL20.glDeleteProgram(id);
            throw new IllegalStateException("GlProgram '" + name + "' failed to link: " + log);
        }
    }

    private static int compile(String name, int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            String kind = type == GL20.GL_VERTEX_SHADER ? "vertex" : "fragment";
            throw new IllegalStateException("GlProgram '" + name + "': " + kind + " shader failed to compile: " + log);
        }
        return shader;
    }

    private int location(String uniform) {
        int loc = locations.getInt(uniform);
        if (loc == Integer.MIN_VALUE) {
            loc = GL20.glGetUniformLocation(id, uniform);
            locations.put(uniform, loc);
        }
        return loc;
    }

    public void bind() { GL20.glUseProgram(id); }

    public void unbind() { GL20.glUseProgram(0); }

    // The setters act on the bound program.
    public void set1i(String name, int v) { GL20.glUniform1i(location(name), v); }
    public void set1f(String name, float v) { GL20.glUniform1f(location(name), v); }
    public void set2f(String name, float x, float y) { GL20.glUniform2f(location(name), x, y); }
    public void set4f(String name, float x, float y, float z, float w) { GL20.glUniform4f(location(name), x, y, z, w); }

    /**
     * Sets {@code uMVP} to an orthographic projection over the window's scaled size: x right, y down,
     * origin top-left, the space the GUI's matrix stack emits positions in. The z range is wide so
     * layered GUI translations are never clipped.
     */
    public void setScreenMvp() {
        class_1041 w = class_310.method_1551().method_22683();
        Matrix4f mvp = new Matrix4f().setOrtho(0, w.method_4486(), w.method_4502(), 0, -10000, 10000);
        GL20.glUniformMatrix4fv(location("uMVP"), false, mvp.get(new float[16]));
    }
}
