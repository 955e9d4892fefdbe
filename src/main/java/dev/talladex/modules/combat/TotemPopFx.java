/*
 * Spawns a burst of particles and three expanding rings whenever onTotem is called for an entity,
 * and draws a coloured screen vignette for 1.4 seconds afterwards when that entity is the local
 * player. onTotem records popTime only for the local player, and onHud reads it every frame to
 * compute the vignette's progress. The Other Players setting decides whether bursts appear for any
 * other entity.
 */
package dev.talladex.modules.combat;

import dev.talladex.fx.Particle;
import dev.talladex.fx.ParticleSystem;
import dev.talladex.fx.Rings;
import dev.talladex.module.Category;
import dev.talladex.render.Render2D;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_332;

public class TotemPopFx extends dev.talladex.module.Module {
    private final NumberSetting count = num("Particles", 60, 10, 160, 1);
    private final BoolSetting others = bool("Other Players", true);
    private final BoolSetting vignette = bool("Screen Vignette", true);
    private final ColorSetting color1 = color("Color", 0xFFF59E0B, false);
    private final ColorSetting color2 = color("Color 2", 0xFF34D399, false);

    /**
     * Wall-clock millis of the last local pop; it starts at 0, so the vignette stays hidden until
     * the first pop.
     */
    private long popTime;

    public TotemPopFx() {
        super("TotemPopFX", "Кинематографичный взрыв частиц и мягкая виньетка при тотеме", Category.COMBAT);
    }

    public void onTotem(class_1297 entity) {
        boolean self = entity == mc.field_1724;
        if (!self && !others.on()) return;
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        double cx = entity.method_23317();
        // The burst origin sits at 55 percent of the entity height.
        double cy = entity.method_23318() + entity.method_17682() * 0.55;
        double cz = entity.method_23321();
        int total = count.i();
        for (int i = 0; i < total; i++) {
            Particle p = new Particle();
            double yaw = rnd.nextDouble() * Math.PI * 2;
            // Taking asin of a uniform value in -1..1 makes the sine of the pitch uniform, which
            // spreads launch directions evenly over a sphere.
            double pitch = Math.asin(rnd.nextDouble() * 2 - 1);
            double speed = 2.5 + rnd.nextDouble() * 4.5;
            p.x = cx;
            p.y = cy;
            p.z = cz;
            p.vx = Math.cos(yaw) * Math.cos(pitch) * speed;
            // The extra 2.0 upward velocity makes the burst fountain upward before gravity 4.5
            // pulls it down.
            p.vy = Math.sin(pitch) * speed + 2.0;
            p.vz = Math.sin(yaw) * Math.cos(pitch) * speed;
            p.gravity = 4.5f;
            p.drag = 1.8f;
            p.life = 1.2f + rnd.nextFloat();
            boolean star = rnd.nextFloat() < 0.35f;
            p.texture = star ? Textures.STAR : (rnd.nextFloat() < 0.5f ? Textures.SPARK : Textures.ORB);
            p.stretch = p.texture == Textures.SPARK;
            p.size = (star ? 0.26f : 0.18f) * (0.7f + rnd.nextFloat() * 0.6f);
            // Stretched spark sprites face their launch elevation angle and never spin, while
            // other textures get a random angle and spin.
            p.rot = p.stretch ? (float) Math.atan2(p.vy, Math.hypot(p.vx, p.vz)) : rnd.nextFloat() * 6.28f;
            p.rotSpeed = p.stretch ? 0 : (rnd.nextFloat() - 0.5f) * 5f;
            p.color = ColorUtil.lerp(color1.color(), color2.color(), rnd.nextFloat());
            ParticleSystem.INSTANCE.add(p);
        }
        Rings.INSTANCE.spawn(cx, entity.method_23318(), cz, 4.5f, 0.9f, 0f, color1.color(), true);
        Rings.INSTANCE.spawn(cx, entity.method_23318(), cz, 3.2f, 0.8f, 0.12f, color2.color(), false);
        Rings.INSTANCE.spawn(cx, cy, cz, 3.6f, 0.7f, 0.05f, color1.color(), false);
        // Only the local player's pop starts the vignette timer.
        if (self) popTime = System.currentTimeMillis();
    }

    @Override
    public void onHud(class_332 ctx, float tickDelta) {
        if (!vignette.on()) return;
        float t = (System.currentTimeMillis() - popTime) / 1400f;
        if (t >= 1f) return;
        // Alpha ramps up linearly over the first 8 percent (112 ms) and then eases out, so t =
        // 0.04 gives 0.5 and t = 1 gives 0.
        float a = t < 0.08f ? t / 0.08f : 1f - Anim.easeOutCubic((t - 0.08f) / 0.92f);
        float w = ctx.method_51421(), h = ctx.method_51443();
        // The vignette colour moves from Color to Color 2 over the 1.4 seconds.
        int col = ColorUtil.lerp(color1.color(), color2.color(), t);
        // Inner and outer extents scale with the smaller screen side, and the alpha peaks at 150.
        Render2D.vignette(ctx.method_51448(), w, h, Math.min(w, h) * 0.18f, Math.min(w, h) * 0.32f, 60f,
                ColorUtil.withAlpha(col, (int) (150 * a)));
    }
}
