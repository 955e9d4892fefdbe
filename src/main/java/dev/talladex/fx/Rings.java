/*
 * Keeps a shared list of expanding ground rings. Each ring is a textured ground quad that grows
 * and fades over its life, after an optional delay. render() both ages the rings and draws them,
 * so it must be called each frame for rings to expire. glowUnder adds a dimmer, slightly smaller
 * glow quad underneath.
 */
package dev.talladex.fx;

import dev.talladex.render.Render3D;
import dev.talladex.render.Textures;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Rings {

    public static final Rings INSTANCE = new Rings();

    public static final class Ring {

        double x, y, z;
        float maxSize, life, age, delay;
        int color;
        boolean glowUnder;
    }

    private final List<Ring> rings = new ArrayList<>();

    public void spawn(double x, double y, double z, float maxSize, float life, float delay, int color, boolean glowUnder) {
        Ring r = new Ring();
        r.x = x;
        r.y = y;
        r.z = z;
        r.maxSize = maxSize;
        r.life = life;
        r.delay = delay;
        r.color = color;
        r.glowUnder = glowUnder;
        rings.add(r);
        // The oldest ring is dropped after adding, keeping at most 200.
        if (rings.size() > 200) {
            rings.remove(0);
        }
    }

    public void clear() {
        rings.clear();
    }

    public void render() {
        float dt = Anim.dt();
        Iterator<Ring> it = rings.iterator();
        while (it.hasNext()) {
            Ring r = it.next();
            r.age += dt;
            // t is negative during the delay, which skips drawing but still ages the ring; once t
            // reaches 1 the ring is removed.
            float t = (r.age - r.delay) / r.life;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            if (t < 0) {
                continue;
            }
            float e = Anim.easeOutCubic(t);
            // Alpha rises over the first 1/12 of the life, then falls quadratically: at t = 0.5 it
            // is 0.25. Size starts at 15% of maxSize.
            float alpha = (1f - t) * (1f - t) * Math.min(1f, t * 12f);
            float size = r.maxSize * (0.15f + 0.85f * e);
            if (r.glowUnder) {
                Render3D.groundQuad(Textures.GLOW, r.x, r.y + 0.012, r.z, size * 0.9f, 0,
                        ColorUtil.mulAlpha(r.color, alpha * 0.35f), true);
            }
            Render3D.groundQuad(Textures.RING, r.x, r.y + 0.015, r.z, size, 0,
                    ColorUtil.mulAlpha(r.color, alpha), true);
        }
    }
}
