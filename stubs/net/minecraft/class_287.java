// Stand-in for the game's BufferBuilder (class_287): collects the vertices it is given in the
// format's layout; quads are turned into triangles when the buffer ends.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_287 {
    private ByteBuffer data = ByteBuffer.allocate(1 << 16).order(ByteOrder.nativeOrder());
    private class_293.class_5596 mode;
    private class_293 format;
    private int vertices;
    private float x, y, z, u, v;
    private int color = 0xFFFFFFFF;

    /** begin */
    public void method_1328(class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
        data.clear();
        vertices = 0;
    }

    /** vertex(Matrix4f, x, y, z) */
    public class_287 method_22918(Matrix4f m, float px, float py, float pz) {
        Vector4f p = m.transform(new Vector4f(px, py, pz, 1f));
        return method_22912(p.x, p.y, p.z);
    }

    /** vertex(x, y, z) */
    public class_287 method_22912(double px, double py, double pz) {
        x = (float) px;
        y = (float) py;
        z = (float) pz;
        return this;
    }

    /** texture(u, v) */
    public class_287 method_22913(float tu, float tv) {
        u = tu;
        v = tv;
        return this;
    }

    /** color(argb) */
    public class_287 method_39415(int argb) {
        color = argb;
        return this;
    }

    /** color(r, g, b, a) */
    public class_287 method_1336(int r, int g, int b, int a) {
        color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    /** next: writes the vertex */
    public class_287 method_1344() {
        if (data.remaining() < format.stride) {
            ByteBuffer bigger = ByteBuffer.allocate(data.capacity() * 2).order(ByteOrder.nativeOrder());
            data.flip();
            data = bigger.put(data);
        }
        for (class_293.Element e : format.elements) {
            switch (e) {
                case POSITION -> data.putFloat(x).putFloat(y).putFloat(z);
                case UV0 -> data.putFloat(u).putFloat(v);
                case COLOR -> data.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
            }
        }
        vertices++;
        return this;
    }

    /** end */
    public class_7433 method_1326() {
        int stride = format.stride;
        ByteBuffer out;
        int count;
        if (mode == class_293.class_5596.field_27382) {
            int quads = vertices / 4;
            count = quads * 6;
            out = ByteBuffer.allocateDirect(count * stride).order(ByteOrder.nativeOrder());
            int[] order = {0, 1, 2, 0, 2, 3};
            for (int q = 0; q < quads; q++)
                for (int i : order) out.put(data.array(), (q * 4 + i) * stride, stride);
        } else {
            count = vertices;
            out = ByteBuffer.allocateDirect(count * stride).order(ByteOrder.nativeOrder());
            out.put(data.array(), 0, count * stride);
        }
        out.flip();
        return new class_7433(format, out, count);
    }

    /** BuiltBuffer: triangles ready to upload */
    public record class_7433(class_293 format, ByteBuffer data, int vertexCount) {}
}
