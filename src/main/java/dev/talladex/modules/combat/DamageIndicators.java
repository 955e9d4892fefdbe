/*
 * Shows floating numbers where living entities lose or gain health. Each tick, onTick sums two
 * health values for every living entity in range and compares the sum with the previous tick's
 * value, stored by entity id. A change of at least 0.05 spawns an Indicator. Each HUD frame, onHud
 * ages and moves every indicator with the frame time step, projects it to the screen and draws it
 * with pop-in scaling and a late fade, and drops it when its life runs out. Disabling clears both
 * the stored health and the live indicators.
 */
package dev.talladex.modules.combat;

import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.render.Fonts;
import dev.talladex.render.Projection;
import dev.talladex.render.TTFont;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_4587;

public class DamageIndicators extends Module {

    private final NumberSetting scale = num("Scale", 1.0, 0.5, 2.0, 0.05, "x");
    private final NumberSetting duration = num("Duration", 1.2, 0.5, 3.0, 0.05, "s");
    private final NumberSetting range = num("Range", 24, 8, 64, 1, "m");
    private final BoolSetting heals = bool("Show Heals", true);
    private final BoolSetting self = bool("Show Self", false);

    private final ColorSetting color = color("Damage Color", 0xFFF1F5F9, false);
    private final ColorSetting heavy = color("Heavy Hit Color", 0xFFF43F5E, true);

    /**
     * Holds last tick's summed health by entity id. An entity missing here only records a baseline
     * on its first tick, so an entity that has just appeared or come back into range produces no
     * number.
     */
    private final Int2FloatOpenHashMap lastHealth = new Int2FloatOpenHashMap();
    /**
     * Live indicators, oldest first; spawn keeps at most 80.
     */
    private final List<Indicator> list = new ArrayList<>();

    private static final class Indicator {
        double x, y, z, vx, vy, vz;
        float amount, age;
        boolean heal;
    }

    public DamageIndicators() {
        super("DamageIndicators", "Аккуратные всплывающие цифры урона с плавным затуханием", Category.COMBAT);
    }

    @Override
    protected void onDisable() {
        list.clear();
        lastHealth.clear();
    }

    @Override
    public void onTick() {
        // Clearing the baseline while the world or player is missing means the first tick
        // afterwards only records health and spawns nothing.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            lastHealth.clear();
            return;
        }
        // Built fresh each tick and then swapped in, so entities that left range or are no longer
        // listed drop out of the baseline.
        Int2FloatOpenHashMap seen = new Int2FloatOpenHashMap();
        // Squared distance is compared against squared range, so no square root is needed; the
        // default 24 gives 576.
        double rangeSq = range.f() * range.f();
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof class_1309 living)) continue;
            if (entity.method_5858(mc.field_1724) > rangeSq) continue;
            if (entity == mc.field_1724 && !self.on()) continue;
            float hp = living.method_6032() + living.method_6067();
            seen.put(entity.method_5628(), hp);
            // The new value is recorded before this check, so a first sighting still sets the
            // baseline.
            if (!lastHealth.containsKey(entity.method_5628())) continue;

            float diff = hp - lastHealth.get(entity.method_5628());
            if (Math.abs(diff) < 0.05f) continue;
            if (diff > 0 && !heals.on()) continue;
            // The difference is negated so that a loss becomes a positive amount. For example, 20
            // → 14 gives diff −6, an amount of 6 and damage. 14 → 17 gives diff 3, an amount of −3
            // and a heal.
            spawn(living, -diff);
        }
        lastHealth.clear();
        lastHealth.putAll(seen);
    }

    private void spawn(class_1309 victim, float amount) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        Indicator in = new Indicator();
        in.x = victim.method_23317() + (rnd.nextDouble() - 0.5) * victim.method_17681();
        // Spawns between 75% and 105% of the entity's height, spread across its width.
        in.y = victim.method_23318() + victim.method_17682() * (0.75 + rnd.nextDouble() * 0.3);
        in.z = victim.method_23321() + (rnd.nextDouble() - 0.5) * victim.method_17681();
        in.vx = (rnd.nextDouble() - 0.5) * 0.6;
        in.vz = (rnd.nextDouble() - 0.5) * 0.6;
        // Each indicator starts moving up at 1.6 with a random sideways drift of up to ±0.3 on
        // each horizontal axis.
        in.vy = 1.6;
        in.amount = Math.abs(amount);
        in.heal = amount < 0;
        list.add(in);
        // When the list passes 80, the oldest indicator is dropped.
        if (list.size() > 80) list.remove(0);
    }

    @Override
    public void onHud(class_332 ctx, float tickDelta) {
        if (list.isEmpty()) return;
        // Time step in the same unit as the Duration setting, because age is compared against it.
        float dt = Anim.dt();
        class_4587 ms = ctx.method_51448();
        TTFont font = Fonts.bold(10);

        Iterator<Indicator> it = list.iterator();
        while (it.hasNext()) {
            Indicator in = it.next();
            in.age += dt;
            float life = duration.f();
            if (in.age > life) {
                it.remove();
                continue;
            }

            // Drag depends on the frame time, so the same decay happens per unit of time at any
            // frame rate. For example, dt 0.05 gives exp(−0.13) ≈ 0.878.
            float drag = (float) Math.exp(-2.6f * dt);
            in.vx *= drag;
            in.vz *= drag;
            in.vy *= drag;
            in.x += in.vx * dt;
            in.y += in.vy * dt;
            in.z += in.vz * dt;

            float[] screen = Projection.toScreen(new class_243(in.x, in.y, in.z));
            // An indicator that cannot be projected is skipped for this frame but has already aged
            // and moved.
            if (screen == null) continue;

            float progress = in.age / life;
            // Over the first 0.12 the scale eases from 0 up to 1.25. Over the next 0.15 it settles
            // back to 1.0, and both branches give 1.25 at age 0.12, so there is no jump.
            float pop = in.age < 0.12f
                    ? Anim.easeOutCubic(in.age / 0.12f) * 1.25f
                    : 1.25f - 0.25f * Anim.easeOutCubic(Math.min(1f, (in.age - 0.12f) / 0.15f));
            // Fully opaque until 60% of life, then eases out to 0. For example, life 1.2 and age
            // 0.96 give progress 0.8, so the ease input is 0.5, the ease is 0.875 and alpha is
            // 0.125.
            float alpha = 1f - Anim.easeOutCubic(Math.max(0f, (progress - 0.6f) / 0.4f));
            // 6 divided by the third projected component, clamped to 0.55–1.6. A value of 3 gives
            // 2.0, capped to 1.6, and 12 gives 0.5, raised to 0.55.
            float distScale = Math.max(0.55f, Math.min(1.6f, 6.0f / Math.max(1.0f, screen[2])));
            float sc = scale.f() * distScale * pop;

            // Amounts of 10 or more show no decimals (12.4 → "12"). Smaller ones show one decimal
            // (3.5 → "3.5"). Heals get a "+" prefix and damage gets no sign.
            String text = (in.heal ? "+" : "") + (in.amount >= 10f
                    ? String.format(Locale.ROOT, "%.0f", in.amount)
                    : String.format(Locale.ROOT, "%.1f", in.amount));
            // Heals use a fixed green. Damage blends from the normal color to the heavy color by
            // amount/8, capped at 1, so 4 gives the halfway color and 8 or more gives the full
            // heavy color.
            int col = in.heal ? 0xFF34D399
                    : ColorUtil.lerp(color.color(), heavy.color(), Math.min(1f, in.amount / 8f));

            // Push and pop keep each indicator's translate and scale from affecting the next one
            // and the rest of the HUD.
            ms.method_22903();
            ms.method_46416(screen[0], screen[1], 0);
            ms.method_22905(sc, sc, 1f);
            font.drawCenteredShadow(ms, text, 0, 0, ColorUtil.mulAlpha(col, alpha));
            ms.method_22909();
        }
    }
}
