package dev.talladex.render;

import net.minecraft.class_1041;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector4f;

/** World positions to GUI (scaled) screen pixels, with the camera of the last {@link Render3D#setup}. */
public final class Projection {
    private Projection() {}

    /**
     * {@code {x, y, distance}}: the screen position in GUI pixels (origin top-left, y down) and the
     * distance from the camera in blocks; null for a point behind the camera or before any world
     * frame.
     */
    public static float[] toScreen(class_243 pos) {
        if (!Render3D.ready) return null;
        double dx = pos.field_1352 - Render3D.camX, dy = pos.field_1351 - Render3D.camY, dz = pos.field_1350 - Render3D.camZ;
        Vector4f clip = new Vector4f((float) dx, (float) dy, (float) dz, 1f);
        Render3D.VIEW.transform(clip);
        Render3D.PROJECTION.transform(clip);
        if (clip.w <= 0.0001f) return null;
        class_1041 w = class_310.method_1551().method_22683();
        float x = (clip.x / clip.w * 0.5f + 0.5f) * w.method_4486();
        float y = (0.5f - clip.y / clip.w * 0.5f) * w.method_4502();
        return new float[]{x, y, (float) Math.sqrt(dx * dx + dy * dy + dz * dz)};
    }
}
