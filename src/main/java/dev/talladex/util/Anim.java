package dev.talladex.util;

/** Frame-rate independent animation primitives, driven by the frame delta
 *  from {@link #dt()}. */
public final class Anim {

    private static long lastNanos = System.nanoTime();
    private static float frameDt = 1f / 60f;

    private Anim() {}

    /** Call once per render frame, before any animation work. */
    public static void tick() {
        long now = System.nanoTime();
        frameDt = Math.min(0.1f, Math.max(0.0001f, (now - lastNanos) / 1_000_000_000f));
        lastNanos = now;
    }

    public static float dt() {
        return frameDt;
    }

    /** Exponential approach toward a target. {@code speed} is roughly units/second:
     *  higher = snappier. Frame-rate independent. */
    public static float approach(float current, float target, float speed) {
        float k = 1f - (float) Math.exp(-speed * frameDt);
        float v = current + (target - current) * k;
        return Math.abs(target - v) < 0.0005f ? target : v;
    }

    public static double approach(double current, double target, float speed) {
        double k = 1d - Math.exp(-speed * frameDt);
        double v = current + (target - current) * k;
        return Math.abs(target - v) < 0.00005d ? target : v;
    }

    /** Approach for yaw/pitch that wraps correctly across ±180°. */
    public static float approachAngle(float current, float target, float speed) {
        float diff = wrap(target - current);
        return current + diff * (1f - (float) Math.exp(-speed * frameDt));
    }

    public static float wrap(float deg) {
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        if (deg < -180f) deg += 360f;
        return deg;
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Exponential ease-out: fast start, soft settle. */
    public static float easeOutExpo(float t) {
        return t >= 1f ? 1f : 1f - (float) Math.pow(2, -10f * t);
    }

    /** Cubic ease-out. */
    public static float easeOutCubic(float t) {
        t = clamp(t, 0f, 1f);
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** Smooth S-curve ease-in-out (sine). */
    public static float easeInOutSine(float t) {
        return -(float) (Math.cos(Math.PI * clamp(t, 0f, 1f)) - 1) / 2f;
    }

    /** Spring with tunable stiffness + damping. {@code damping < 2*sqrt(stiffness)}
     *  for an underdamped (springy) feel. */
    public static final class Spring {
        public float value, velocity, target;
        private final float stiffness, damping;

        public Spring(float stiffness, float damping) {
            this.stiffness = stiffness;
            this.damping = damping;
        }

        public float update() {
            float remaining = frameDt;
            while (remaining > 0f) {
                float h = Math.min(remaining, 1f / 240f);
                float force = (target - value) * stiffness - velocity * damping;
                velocity += force * h;
                value += velocity * h;
                remaining -= h;
            }
            if (Math.abs(target - value) < 0.01f && Math.abs(velocity) < 0.01f) {
                value = target;
                velocity = 0f;
            }
            return value;
        }

        public void snap(float v) {
            target = v;
            value = v;
            velocity = 0f;
        }
    }

    /** Convenience holder: eases a single value toward a target via {@link #approach}. */
    public static final class Smooth {
        public float value, target;
        private final float speed;

        public Smooth(float speed) {
            this.speed = speed;
        }

        public Smooth(float speed, float initial) {
            this.speed = speed;
            this.target = initial;
            this.value = initial;
        }

        public float update() {
            value = approach(value, target, speed);
            return value;
        }

        public float update(float newTarget) {
            target = newTarget;
            return update();
        }
    }
}
