package dev.talladex.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.util.ColorUtil;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.List;
import java.util.function.IntUnaryOperator;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * World-space effect drawing for the world pass. {@link #setup} keeps the frame's camera; every
 * primitive then emits view-space vertices (world position minus camera, turned by the view
 * rotation) for the built-in programs, whose projection is the world's and whose model-view is
 * identity at that point.
 *
 * Everything is translucent: depth-tested, no depth writes, no culling. Colours are ARGB and the
 * alpha arguments multiply the colour's alpha. Blending keeps the target's alpha a true coverage
 * value, which the {@link Bloom} composite relies on: normal blending accumulates alpha "over",
 * additive blending adds colour and leaves alpha alone.
 */
public final class Render3D {
    private Render3D() {}

    // The last setup's camera, read by Projection too.
    static double camX, camY, camZ;
    static final Matrix4f VIEW = new Matrix4f();
    static final Matrix4f PROJECTION = new Matrix4f();
    static boolean ready;

    /** Takes the frame's camera position, view rotation and projection from the world-render context. */
    public static void setup(WorldRenderContext ctx) {
        class_243 pos = ctx.camera().method_19326();
        camX = pos.field_1352;
        camY = pos.field_1351;
        camZ = pos.field_1350;
        VIEW.set(ctx.matrixStack().method_23760().method_23761());
        PROJECTION.set(ctx.projectionMatrix());
        ready = true;
    }

    // ---- camera-facing sprites ----

    public static Sprites sprites(class_2960 texture, boolean additive) {
        return new Sprites(texture, additive);
    }

    /**
     * A batch of camera-facing textured quads sharing one texture and blend mode. Corners are
     * computed when added (in view space), so batches may be filled side by side and drawn later.
     */
    public static final class Sprites {
        private final class_2960 texture;
        private final boolean additive;
        /** x, y, z, u, v per corner, four corners per sprite. */
        private final FloatArrayList corners = new FloatArrayList();
        private final IntArrayList colors = new IntArrayList();

        private Sprites(class_2960 texture, boolean additive) {
            this.texture = texture;
            this.additive = additive;
        }

        /** A square sprite {@code size} across, turned by {@code rot} radians in the view plane. */
        public Sprites add(double x, double y, double z, float size, float rot, int color) {
            return add(x, y, z, size, size, rot, color);
        }

        /**
         * A stretched sprite: {@code length} along the texture's x axis, {@code width} along its y,
         * turned by {@code rot} radians in the view plane (0 = horizontal on screen, positive = turning up).
         */
        public Sprites add(double x, double y, double z, float length, float width, float rot, int color) {
            Vector3f c = view(x, y, z);
            float cos = (float) Math.cos(rot), sin = (float) Math.sin(rot);
            float hx = length / 2f, hy = width / 2f;
            // View space is y-up, texture v runs down: the top edge takes v = 0.
            corner(c, -hx, hy, cos, sin, 0, 0);
            corner(c, -hx, -hy, cos, sin, 0, 1);
            corner(c, hx, -hy, cos, sin, 1, 1);
            corner(c, hx, hy, cos, sin, 1, 0);
            colors.add(color);
            return this;
        }

        private void corner(Vector3f c, float dx, float dy, float cos, float sin, float u, float v) {
            corners.add(c.x + dx * cos - dy * sin);
            corners.add(c.y + dx * sin + dy * cos);
            corners.add(c.z);
            corners.add(u);
            corners.add(v);
        }

        public void draw() {
            if (colors.isEmpty()) return;
            class_287 bb = begin(texture, additive);
            for (int s = 0; s < colors.size(); s++) {
                int color = colors.getInt(s);
                for (int k = 0; k < 4; k++) {
                    int i = (s * 4 + k) * 5;
                    bb.method_22912(corners.getFloat(i), corners.getFloat(i + 1), corners.getFloat(i + 2))
                            .method_22913(corners.getFloat(i + 3), corners.getFloat(i + 4)).method_39415(color).method_1344();
                }
            }
            end(bb);
        }
    }

    // ---- textured ----

    /** A flat textured square on the horizontal plane at y, centred on x, z, turned by {@code rot} radians about the vertical. */
    public static void groundQuad(class_2960 texture, double x, double y, double z, float size, float rot,
                                  int color, boolean additive) {
        float h = size / 2f;
        float cos = (float) Math.cos(rot), sin = (float) Math.sin(rot);
        class_287 bb = begin(texture, additive);
        groundCorner(bb, x, y, z, -h, -h, cos, sin, 0, 0, color);
        groundCorner(bb, x, y, z, -h, h, cos, sin, 0, 1, color);
        groundCorner(bb, x, y, z, h, h, cos, sin, 1, 1, color);
        groundCorner(bb, x, y, z, h, -h, cos, sin, 1, 0, color);
        end(bb);
    }

    private static void groundCorner(class_287 bb, double x, double y, double z, float dx, float dz,
                                     float cos, float sin, float u, float v, int color) {
        Vector3f p = view(x + dx * cos - dz * sin, y, z + dx * sin + dz * cos);
        bb.method_22912(p.x, p.y, p.z).method_22913(u, v).method_39415(color).method_1344();
    }

    // ---- untextured ----

    /**
     * A vertical strip around the circle of {@code radius} at x, z, from y to y + height (height may
     * be negative). Vertex i of 0..seg takes colour {@code colors.applyAsInt(i)}; the alpha runs
     * from {@code alphaAtY} at y to {@code alphaAtTop} at y + height.
     */
    public static void band(double x, double y, double z, float radius, float height, int seg,
                            IntUnaryOperator colors, float alphaAtY, float alphaAtTop, boolean additive) {
        class_287 bb = begin(additive);
        for (int i = 0; i < seg; i++) {
            int c0 = colors.applyAsInt(i), c1 = colors.applyAsInt(i + 1);
            double a0 = angle(i, seg), a1 = angle(i + 1, seg);
            double x0 = x + Math.cos(a0) * radius, z0 = z + Math.sin(a0) * radius;
            double x1 = x + Math.cos(a1) * radius, z1 = z + Math.sin(a1) * radius;
            vertex(bb, x0, y, z0, ColorUtil.mulAlpha(c0, alphaAtY));
            vertex(bb, x0, y + height, z0, ColorUtil.mulAlpha(c0, alphaAtTop));
            vertex(bb, x1, y + height, z1, ColorUtil.mulAlpha(c1, alphaAtTop));
            vertex(bb, x1, y, z1, ColorUtil.mulAlpha(c1, alphaAtY));
        }
        end(bb);
    }

    /** A flat annulus at height y between radii {@code inner} and {@code outer}, alpha fading from inner to outer edge. */
    public static void ring(double x, double y, double z, float inner, float outer, int seg,
                            IntUnaryOperator colors, float alphaInner, float alphaOuter, boolean additive) {
        class_287 bb = begin(additive);
        for (int i = 0; i < seg; i++) {
            int c0 = colors.applyAsInt(i), c1 = colors.applyAsInt(i + 1);
            double a0 = angle(i, seg), a1 = angle(i + 1, seg);
            double cos0 = Math.cos(a0), sin0 = Math.sin(a0), cos1 = Math.cos(a1), sin1 = Math.sin(a1);
            vertex(bb, x + cos0 * inner, y, z + sin0 * inner, ColorUtil.mulAlpha(c0, alphaInner));
            vertex(bb, x + cos0 * outer, y, z + sin0 * outer, ColorUtil.mulAlpha(c0, alphaOuter));
            vertex(bb, x + cos1 * outer, y, z + sin1 * outer, ColorUtil.mulAlpha(c1, alphaOuter));
            vertex(bb, x + cos1 * inner, y, z + sin1 * inner, ColorUtil.mulAlpha(c1, alphaInner));
        }
        end(bb);
    }

    /** A cone standing on the circle of {@code radius} at y, apex at y + height, normally blended. */
    public static void cone(double x, double y, double z, float radius, float height, int seg,
                            IntUnaryOperator colors, float alphaBase, float alphaApex) {
        class_287 bb = begin(false);
        for (int i = 0; i < seg; i++) {
            int c0 = colors.applyAsInt(i), c1 = colors.applyAsInt(i + 1);
            double a0 = angle(i, seg), a1 = angle(i + 1, seg);
            // Each side is a quad whose top edge collapses onto the apex, so the apex colour can
            // follow both base corners without a seam between neighbouring segments.
            vertex(bb, x + Math.cos(a0) * radius, y, z + Math.sin(a0) * radius, ColorUtil.mulAlpha(c0, alphaBase));
            vertex(bb, x, y + height, z, ColorUtil.mulAlpha(c0, alphaApex));
            vertex(bb, x, y + height, z, ColorUtil.mulAlpha(c1, alphaApex));
            vertex(bb, x + Math.cos(a1) * radius, y, z + Math.sin(a1) * radius, ColorUtil.mulAlpha(c1, alphaBase));
        }
        end(bb);
    }

    /** A vertical strip along {@code points}: point i spans up by {@code heights[i]}, coloured {@code colors[i]}. */
    public static void ribbon(List<class_243> points, float[] heights, int[] colors, boolean additive) {
        if (points.size() < 2) return;
        class_287 bb = begin(additive);
        for (int i = 0; i < points.size() - 1; i++) {
            class_243 p0 = points.get(i), p1 = points.get(i + 1);
            vertex(bb, p0.field_1352, p0.field_1351, p0.field_1350, colors[i]);
            vertex(bb, p0.field_1352, p0.field_1351 + heights[i], p0.field_1350, colors[i]);
            vertex(bb, p1.field_1352, p1.field_1351 + heights[i + 1], p1.field_1350, colors[i + 1]);
            vertex(bb, p1.field_1352, p1.field_1351, p1.field_1350, colors[i + 1]);
        }
        end(bb);
    }

    /** The six faces of {@code box}, normally blended. */
    public static void boxFill(class_238 box, int color) {
        double x0 = box.field_1323, y0 = box.field_1322, z0 = box.field_1321;
        double x1 = box.field_1320, y1 = box.field_1325, z1 = box.field_1324;
        class_287 bb = begin(false);
        face(bb, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, color); // bottom
        face(bb, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, color); // top
        face(bb, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, color); // north
        face(bb, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, color); // south
        face(bb, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, color); // west
        face(bb, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, color); // east
        end(bb);
    }

    private static void face(class_287 bb, double ax, double ay, double az, double bx, double by, double bz,
                             double cx, double cy, double cz, double dx, double dy, double dz, int color) {
        vertex(bb, ax, ay, az, color);
        vertex(bb, bx, by, bz, color);
        vertex(bb, cx, cy, cz, color);
        vertex(bb, dx, dy, dz, color);
    }

    /**
     * The twelve edges of {@code box} as lines {@code lineWidthPx} framebuffer pixels wide. A core
     * profile has no wide GL lines, so each edge is a quad facing the camera, widened at each end by
     * as much world space as the width covers at that end's depth, and lengthened by half the width
     * so the corners close.
     */
    public static void boxLines(class_238 box, int color, float lineWidthPx) {
        double[] xs = {box.field_1323, box.field_1320}, ys = {box.field_1322, box.field_1325}, zs = {box.field_1321, box.field_1324};
        Vector3f[] corner = new Vector3f[8];
        for (int i = 0; i < 8; i++) corner[i] = view(xs[i & 1], ys[(i >> 1) & 1], zs[(i >> 2) & 1]);
        // World size of one pixel at view depth 1: the visible height there is 2 / m11.
        float pixel = 2f / (PROJECTION.m11() * class_310.method_1551().method_22683().method_4506());
        float half = lineWidthPx / 2f * pixel;
        class_287 bb = begin(false);
        // Corner index bits are x, y, z; an edge joins two corners differing in one bit.
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) edge(bb, corner[i], corner[i | bit], half, color);
            }
        }
        end(bb);
    }

    private static void edge(class_287 bb, Vector3f a, Vector3f b, float half, int color) {
        Vector3f dir = new Vector3f(b).sub(a).normalize();
        float ha = half * Math.max(0.05f, -a.z), hb = half * Math.max(0.05f, -b.z);
        // Sideways = perpendicular to the edge and to the line of sight (the eye is at the origin).
        Vector3f sa = new Vector3f(dir).cross(new Vector3f(a).negate());
        Vector3f sb = new Vector3f(dir).cross(new Vector3f(b).negate());
        // An edge pointing straight at the eye covers no more than a point.
        if (sa.lengthSquared() < 1e-12f || sb.lengthSquared() < 1e-12f) return;
        sa.normalize(ha);
        sb.normalize(hb);
        Vector3f a0 = new Vector3f(dir).mul(-ha).add(a), b0 = new Vector3f(dir).mul(hb).add(b);
        bb.method_22912(a0.x + sa.x, a0.y + sa.y, a0.z + sa.z).method_39415(color).method_1344();
        bb.method_22912(a0.x - sa.x, a0.y - sa.y, a0.z - sa.z).method_39415(color).method_1344();
        bb.method_22912(b0.x - sb.x, b0.y - sb.y, b0.z - sb.z).method_39415(color).method_1344();
        bb.method_22912(b0.x + sb.x, b0.y + sb.y, b0.z + sb.z).method_39415(color).method_1344();
    }

    // ---- shared ----

    /** World position to view space: relative to the camera, turned by the view rotation. */
    private static Vector3f view(double x, double y, double z) {
        return VIEW.transformPosition(new Vector3f((float) (x - camX), (float) (y - camY), (float) (z - camZ)));
    }

    private static void vertex(class_287 bb, double x, double y, double z, int color) {
        Vector3f p = view(x, y, z);
        bb.method_22912(p.x, p.y, p.z).method_39415(color).method_1344();
    }

    private static double angle(int i, int seg) { return i * Math.PI * 2 / seg; }

    /** Position-colour quads with the blend and depth state of this class. */
    private static class_287 begin(boolean additive) {
        state(additive);
        RenderSystem.setShader(class_757::method_34540);
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
        return bb;
    }

    /** Position-texture-colour quads on {@code texture}. */
    private static class_287 begin(class_2960 texture, boolean additive) {
        state(additive);
        Textures.ensure();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, texture);
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        return bb;
    }

    private static void state(boolean additive) {
        RenderSystem.enableBlend();
        if (additive) {
            // Colour: SRC_ALPHA, ONE. Alpha untouched, so glows add light without covering.
            GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);
        } else {
            // Colour: the default SRC_ALPHA, ONE_MINUS_SRC_ALPHA. Alpha accumulates as coverage.
            GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        }
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    private static void end(class_287 bb) {
        class_286.method_43433(bb.method_1326());
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }
}
