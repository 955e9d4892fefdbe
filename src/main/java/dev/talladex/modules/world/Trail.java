/*
 * Records timestamped positions every render frame, for the player in one deque and for each
 * flying arrow or pearl in a map keyed by entity id. It draws the player's points as a tapered
 * ribbon and each projectile's points as a line of glow sprites. sample appends a point and trims
 * by age, so each deque holds only the last Length seconds, or at most 900 ms for projectiles.
 * Both draw paths pass the raw points through smooth first and color from Color 2 at the oldest
 * end to Color at the newest. Disabling clears all points; turning Player off clears the player's.
 */
package dev.talladex.modules.world;

import dev.talladex.module.Category;
import dev.talladex.render.Render3D;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.ColorUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1665;
import net.minecraft.class_1684;
import net.minecraft.class_243;

/** Smooth ribbon trail behind the player and glow trails behind arrows and ender pearls. */
public class Trail extends dev.talladex.module.Module {

    private final NumberSetting length = num("Length", 1.2, 0.3, 4.0, 0.05, "s");
    private final NumberSetting height = num("Ribbon Height", 0.55, 0.05, 1.8, 0.05, "m");
    private final BoolSetting self = bool("Player", true);
    private final BoolSetting firstPerson = bool("Show In 1st Person", false).visibleWhen(self::on);
    private final BoolSetting projectiles = bool("Arrows & Pearls", true);
    private final ColorSetting color1 = color("Color", 0xFF7C3AED, true);
    private final ColorSetting color2 = color("Color 2", 0xFF38BDF8, true, true);

    private record Pt(class_243 pos, long time) {}

    /**
     * Oldest point at the head, newest at the tail, since sample appends at the end and trims from
     * the front.
     */
    private final Deque<Pt> player = new ArrayDeque<>();
    private final Map<Integer, Deque<Pt>> proj = new HashMap<>();

    public Trail() {
        super("Trail", "Гладкая лента-шлейф за игроком, стрелами и эндер-перлами", Category.VISUALS);
    }

    @Override protected void onDisable() { player.clear(); proj.clear(); }

    private void sample(Deque<Pt> d, class_243 p, long now, long keep) {
        // A point whose method_1025 value against the newest is at most 0.0025 is skipped, so
        // standing still adds no duplicates; trimming below still runs, so a still trail drains
        // away.
        if (d.isEmpty() || d.peekLast().pos.method_1025(p) > 0.0025) d.addLast(new Pt(p, now));
        while (!d.isEmpty() && now - d.peekFirst().time > keep) d.pollFirst();
    }

    @Override
    public void onWorld(WorldRenderContext ctx) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        long now = System.currentTimeMillis();
        // Example: Length 1.2 keeps 1200 ms for the player, and projectiles are capped to 900 ms;
        // Length 0.5 gives 500 ms for both.
        long keep = (long) (length.f() * 1000);
        float td = ctx.tickDelta();

        if (self.on()) {
            sample(player, mc.field_1724.method_30950(td), now, keep);
            // fp gates only drawing; sampling continues so the ribbon is already built when the
            // view changes.
            boolean fp = mc.field_1690.method_31044().method_31034();
            if (!fp || firstPerson.on()) drawRibbon(player, now, keep);
        } else player.clear();

        if (projectiles.on()) {
            Set<Integer> alive = new HashSet<>();
            for (class_1297 e : mc.field_1687.method_18112()) {
                // A pearl counts while it exists; an arrow only while off the ground and moving,
                // so stuck arrows stop gaining points.
                boolean flying = (e instanceof class_1665 pe
                        && (!pe.method_24828() && pe.method_18798().method_1027() > 0.01))
                        || e instanceof class_1684;
                if (flying) {
                    alive.add(e.method_5628());
                    sample(proj.computeIfAbsent(e.method_5628(), k -> new ArrayDeque<>()),
                            e.method_30950(td), now, Math.min(keep, 900));
                }
            }
            // Entities that are gone keep their trail only for a short fade-out
            proj.entrySet().removeIf(en -> {
                var d = en.getValue();
                // A vanished entity gets no new points, so dropping those older than 300 ms
                // empties its deque within 300 ms and the entry is removed.
                if (!alive.contains(en.getKey())) while (!d.isEmpty() && now - d.peekFirst().time > 300) d.pollFirst();
                return d.isEmpty();
            });
            for (var d : proj.values()) drawSpriteTrail(d, now, Math.min(keep, 900));
        }
    }

    /** Catmull-Rom interpolation with sub samples per segment of the raw points. */
    private static List<class_243> smooth(List<class_243> p, int sub) {
        List<class_243> out = new ArrayList<>();
        for (int i = 0; i < p.size() - 1; i++) {
            class_243 p0 = p.get(Math.max(0, i - 1)), p1 = p.get(i), p2 = p.get(i + 1),
                    p3 = p.get(Math.min(p.size() - 1, i + 2));
            for (int s = 0; s < sub; s++) {
                // t runs from 0 up to (sub - 1) / sub, so each segment starts exactly at p1 and
                // the final raw point is appended after the loop.
                double t = s / (double) sub, t2 = t * t, t3 = t2 * t;
                double x = 0.5 * ((2 * p1.field_1352) + (-p0.field_1352 + p2.field_1352) * t + (2 * p0.field_1352 - 5 * p1.field_1352 + 4 * p2.field_1352 - p3.field_1352) * t2 + (-p0.field_1352 + 3 * p1.field_1352 - 3 * p2.field_1352 + p3.field_1352) * t3);
                double y = 0.5 * ((2 * p1.field_1351) + (-p0.field_1351 + p2.field_1351) * t + (2 * p0.field_1351 - 5 * p1.field_1351 + 4 * p2.field_1351 - p3.field_1351) * t2 + (-p0.field_1351 + 3 * p1.field_1351 - 3 * p2.field_1351 + p3.field_1351) * t3);
                double z = 0.5 * ((2 * p1.field_1350) + (-p0.field_1350 + p2.field_1350) * t + (2 * p0.field_1350 - 5 * p1.field_1350 + 4 * p2.field_1350 - p3.field_1350) * t2 + (-p0.field_1350 + 3 * p1.field_1350 - 3 * p2.field_1350 + p3.field_1350) * t3);
                out.add(new class_243(x, y, z));
            }
        }
        out.add(p.get(p.size() - 1));
        return out;
    }

    private void drawRibbon(Deque<Pt> d, long now, long keep) {
        // Fewer than 3 raw points would give too short a curve to taper, so nothing is drawn.
        if (d.size() < 3) return;
        List<class_243> raw = new ArrayList<>();
        for (Pt p : d) raw.add(p.pos);
        List<class_243> pts = smooth(raw, 4);
        int n = pts.size();
        float[] hs = new float[n];
        int[] cols = new int[n];
        for (int i = 0; i < n; i++) {
            float t = i / (float) (n - 1);
            // Index 0 is the oldest point, so t = 0 is the tail; at t = 0.5 fade is 0.5, height
            // 0.675 of Ribbon Height and alpha 0.375.
            float fade = t * t * (3 - 2 * t); // smoothstep taper toward tail
            hs[i] = height.f() * (0.35f + 0.65f * fade);
            // Alpha is 0 at the tail and 0.75 at the newest point.
            cols[i] = ColorUtil.mulAlpha(ColorUtil.lerp(color2.color(), color1.color(), t), 0.75f * fade);
        }
        Render3D.ribbon(pts, hs, cols, false);
    }

    private void drawSpriteTrail(Deque<Pt> d, long now, long keep) {
        if (d.size() < 2) return;
        List<class_243> raw = new ArrayList<>();
        for (Pt p : d) raw.add(p.pos);
        List<class_243> pts = smooth(raw, 3);
        var glow = Render3D.sprites(Textures.GLOW, true);
        int n = pts.size();
        for (int i = 0; i < n; i++) {
            float t = i / (float) Math.max(1, n - 1);
            class_243 p = pts.get(i);
            // Sprite size grows from 0.08 at the tail to 0.30 at the newest point, while alpha
            // grows from 0 to 0.85.
            glow.add(p.field_1352, p.field_1351, p.field_1350, 0.08f + 0.22f * t, 0f, ColorUtil.mulAlpha(ColorUtil.lerp(color2.color(), color1.color(), t), 0.85f * t));
        }
        glow.draw();
    }
}
