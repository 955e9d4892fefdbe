/*
 * Keeps every live particle in one shared singleton list. update() ages each particle, applies
 * damping, gravity and block collision, and drops particles past their life. render() only reads
 * that state and batches sprites by blend mode and texture, so update() must run for particles to
 * move or expire. With no world loaded, update() empties the list.
 */
package dev.talladex.fx;

import dev.talladex.render.Render3D;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class ParticleSystem {

    public static final ParticleSystem INSTANCE = new ParticleSystem();

    private final List<Particle> particles = new ArrayList<>();
    private static final int MAX = 1500;

    public void add(Particle p) {
        // At the 1500 cap, the oldest particle (index 0, the earliest added) is evicted before the
        // new one is appended, so the size never exceeds MAX.
        if (particles.size() >= MAX) {
            particles.remove(0);
        }
        particles.add(p);
    }

    public void clear() {
        particles.clear();
    }

    public void update() {
        float dt = Anim.dt();
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            particles.clear();
            return;
        }
        Iterator<Particle> it = particles.iterator();
        class_2338.class_2339 mp = new class_2338.class_2339();
        while (it.hasNext()) {
            Particle p = it.next();
            p.age += dt;
            if (p.age >= p.life) {
                it.remove();
                continue;
            }
            // Exponential damping keeps drag independent of frame time: drag 1.6 with dt 0.05
            // gives exp(-0.08) ≈ 0.923. Gravity is subtracted after vy is damped.
            float dragK = (float) Math.exp(-p.drag * dt);
            p.vx *= dragK;
            p.vz *= dragK;
            p.vy = p.vy * dragK - p.gravity * dt;

            double nx = p.x + p.vx * dt;
            double ny = p.y + p.vy * dt;
            double nz = p.z + p.vz * dt;

            if (p.collide) {
                // Collision samples only the block that contains the proposed position; a
                // non-empty collision shape there triggers one of the two responses below.
                mp.method_10102(nx, ny, nz);
                class_2680 st = mc.field_1687.method_8320(mp);
                if (!st.method_26220(mc.field_1687, mp).method_1110()) {
                    double top = mp.method_10264() + st.method_26220(mc.field_1687, mp).method_1105(class_2350.class_2351.field_11052);
                    // Landing: the particle was at or above the shape's top (within 0.05) and
                    // falling. It is placed just above the top, and its vy is reflected and scaled
                    // by bounce. Any other overlap is treated as a side hit.
                    if (p.y >= top - 0.05 && p.vy < 0) {
                        ny = top + 0.01;
                        p.vy = -p.vy * p.bounce;
                        p.vx *= 0.7;
                        p.vz *= 0.7;
                        // Small rebounds are zeroed so the particle settles. With bounce 0.45, an
                        // impact at vy -0.8 rebounds at 0.36, which is below 0.4, so vy becomes 0.
                        if (Math.abs(p.vy) < 0.4) {
                            p.vy = 0;
                        }
                    } else {
                        // Side hit: horizontal velocity reverses at 30% and the horizontal
                        // position stays where it was, while vertical motion still applies.
                        p.vx *= -0.3;
                        p.vz *= -0.3;
                        nx = p.x;
                        nz = p.z;
                    }
                }
            }
            p.x = nx;
            p.y = ny;
            p.z = nz;
            p.rot += p.rotSpeed * dt;
        }
    }

    public void render() {
        if (particles.isEmpty()) {
            return;
        }
        Map<class_2960, Render3D.Sprites> add = new LinkedHashMap<>();
        Map<class_2960, Render3D.Sprites> normal = new LinkedHashMap<>();
        for (Particle p : particles) {
            float t = p.progress();
            // Alpha ramps in over the first 0.06 of age and eases out over the last 45% of
            // progress; at t = 0.775 the fade-out input is 0.5.
            float fadeIn = Math.min(1f, p.age / 0.06f);
            float fadeOut = 1f - Anim.easeOutCubic(Math.max(0, (t - 0.55f) / 0.45f));
            float alpha = fadeIn * fadeOut;
            float size = p.shrink ? p.size * (1f - 0.55f * t) : p.size;
            // One batch is kept per texture within each blend mode; LinkedHashMap keeps the
            // batches in the order their textures are first seen.
            Map<class_2960, Render3D.Sprites> map = p.additive ? add : normal;
            Render3D.Sprites batch = map.computeIfAbsent(p.texture, tx -> Render3D.sprites(tx, p.additive));
            if (p.stretch) {
                float speed = (float) Math.sqrt(p.vx * p.vx + p.vy * p.vy + p.vz * p.vz);
                // Length grows with speed up to 4x size: speed 5 gives 1 + min(3, 1.75) = 2.75x,
                // with width fixed at 0.55x.
                float len = size * (1f + Math.min(3f, speed * 0.35f));
                batch.add(p.x, p.y, p.z, len, size * 0.55f, p.rot, ColorUtil.mulAlpha(p.color, alpha));
            } else {
                batch.add(p.x, p.y, p.z, size, p.rot, ColorUtil.mulAlpha(p.color, alpha));
            }
        }
        // Normal-blended batches are drawn before additive ones.
        normal.values().forEach(Render3D.Sprites::draw);
        add.values().forEach(Render3D.Sprites::draw);
    }
}
