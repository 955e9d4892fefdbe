/*
 * On each attack, emits Count particles around the target's body and can also spawn two light
 * rings. The finished particles go to the shared ParticleSystem and Rings instances, which manage
 * them from then on. The Type mode picks the texture. Only "Sparks" also changes speed, gravity,
 * drag, size, stretching and rotation. Each particle's color is a random blend of the two color
 * settings.
 */
package dev.talladex.modules.combat;

import dev.talladex.fx.Particle;
import dev.talladex.fx.ParticleSystem;
import dev.talladex.fx.Rings;
import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.ColorUtil;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

public class HitParticles extends Module {

    private final ModeSetting type = mode("Type", "Sparks", "Sparks", "Stars", "Hearts", "Orbs");
    private final NumberSetting count = num("Count", 14, 2, 40, 1);
    private final NumberSetting size = num("Size", 1.0, 0.3, 2.5, 0.05, "x");
    private final NumberSetting velocity = num("Spread Speed", 1.0, 0.2, 3.0, 0.05, "x");
    private final NumberSetting gravity = num("Gravity", 1.0, 0.0, 2.0, 0.05, "x");
    private final NumberSetting lifetime = num("Lifetime", 1.1, 0.3, 3.0, 0.05, "s");
    private final BoolSetting ring = bool("Light Ring", true);
    private final ModeSetting ringPlace = mode("Ring Place", "Ground", "Ground", "Air").visibleWhen(ring::on);

    private final ColorSetting color1 = color("Color", 0xFF7C3AED, true);
    private final ColorSetting color2 = color("Color 2", 0xFF38BDF8, true, true);

    public HitParticles() {
        super("HitParticles", "Физичные частицы при ударе: искры, звёзды, сердечки и световые кольца", Category.COMBAT);
    }

    @Override
    public void onAttack(class_1297 target) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        double cx = target.method_23317();
        // Emission centre sits at 60% of the target's height.
        double cy = target.method_23318() + target.method_17682() * 0.6;
        double cz = target.method_23321();

        // A mode value not listed here falls back to the spark texture, but the sparks flag below
        // is true only for "Sparks".
        class_2960 tex = switch (type.get()) {
            case "Stars" -> Textures.STAR;
            case "Hearts" -> Textures.HEART;
            case "Orbs" -> Textures.ORB;
            default -> Textures.SPARK;
        };
        boolean sparks = type.is("Sparks");
        int n = count.i();

        for (int i = 0; i < n; i++) {
            Particle p = new Particle();
            double yaw = r.nextDouble() * Math.PI * 2;
            // Pitch ranges from −0.315π to 0.585π (about −57° to 105°), so most particles head
            // upward. Values past 90° reverse the horizontal direction.
            double pitch = (r.nextDouble() - 0.35) * Math.PI * 0.9;
            // Base speed is 1.6–4.2 times the Spread Speed setting, and sparks get ×1.5. At
            // default settings sparks move at 2.4–6.3.
            double sp = (1.6 + r.nextDouble() * 2.6) * velocity.f() * (sparks ? 1.5 : 1.0);
            p.x = cx + (r.nextDouble() - 0.5) * target.method_17681() * 0.6;
            p.y = cy + (r.nextDouble() - 0.5) * target.method_17682() * 0.3;
            p.z = cz + (r.nextDouble() - 0.5) * target.method_17681() * 0.6;
            p.vx = Math.cos(yaw) * Math.cos(pitch) * sp;
            // Every particle gets an extra 1.2 of upward speed on top of its direction.
            p.vy = Math.sin(pitch) * sp + 1.2;
            p.vz = Math.sin(yaw) * Math.cos(pitch) * sp;
            // At default Gravity, sparks fall with 8.82 and the other types with 4.41.
            p.gravity = 9.8f * gravity.f() * (sparks ? 0.9f : 0.45f);
            p.drag = sparks ? 2.2f : 1.4f;
            // Each life varies by ±30%, so the default 1.1 becomes 0.77–1.43.
            p.life = lifetime.f() * (0.7f + r.nextFloat() * 0.6f);
            p.size = (sparks ? 0.16f : 0.22f) * size.f() * (0.7f + r.nextFloat() * 0.6f);
            p.texture = tex;
            p.stretch = sparks;               // искры вытягиваются по скорости
            // Sparks are aimed at the elevation of their starting velocity and do not spin. The
            // other types start at a random angle up to 6.28 and spin at up to ±3 per unit time.
            p.rot = sparks ? (float) Math.atan2(p.vy, Math.hypot(p.vx, p.vz)) : r.nextFloat() * 6.28f;
            p.rotSpeed = sparks ? 0 : (r.nextFloat() - 0.5f) * 6f;
            p.color = ColorUtil.lerp(color1.color(), color2.color(), r.nextFloat());
            p.additive = !type.is("Hearts");  // сердечки рисуются без аддитивного смешения
            ParticleSystem.INSTANCE.add(p);
        }

        if (ring.on()) {
            // "Ground" places the rings at the target's base y, and "Air" places them at the
            // particle centre height.
            double ry = ringPlace.is("Ground") ? target.method_23318() : cy;
            // The first ring uses the main color at 2.2×Size, and the second uses Color 2 at
            // 1.6×Size.
            Rings.INSTANCE.spawn(cx, ry, cz, 2.2f * size.f(), 0.6f, 0f, color1.color(), true);
            Rings.INSTANCE.spawn(cx, ry, cz, 1.6f * size.f(), 0.55f, 0.08f, color2.color(), false);
        }
    }
}
