// Stand-in for the game's MathHelper (class_3532): the helpers the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** sqrt */
    public static float method_15355(float v) {
        return (float) Math.sqrt(v);
    }

    /** cos */
    public static float method_15362(float v) {
        return (float) Math.cos(v);
    }

    /** sin */
    public static float method_15374(float v) {
        return (float) Math.sin(v);
    }

    /** clamp */
    public static float method_15363(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** wrapDegrees: into -180..180 */
    public static float method_15393(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** lerp(delta, start, end) */
    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
