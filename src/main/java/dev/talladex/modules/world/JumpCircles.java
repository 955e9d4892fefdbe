package dev.talladex.modules.world;

import dev.talladex.fx.Rings;
import dev.talladex.module.Category;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.ColorUtil;

/** Multi-layer light circles that burst out under the player on jump. */
public class JumpCircles extends dev.talladex.module.Module {

    private final NumberSetting radius = num("Radius", 1.4, 0.5, 3.0, 0.05, "m");
    private final NumberSetting duration = num("Duration", 0.9, 0.3, 2.5, 0.05, "s");
    private final NumberSetting layers = num("Layers", 3.0, 1.0, 5.0, 1.0);
    private final ColorSetting color1 = color("Color", 0xFF7C3AED, true);
    private final ColorSetting color2 = color("Color 2", 0xFF38BDF8, true, true);

    private boolean wasOnGround = true;
    /** The player's y on the last tick on the ground: by the tick a jump is seen it has risen. */
    private double groundY;

    public JumpCircles() {
        super("JumpCircles", "Многослойные световые кольца на поверхности при прыжке", Category.VISUALS);
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null) return;
        boolean on = mc.field_1724.method_24828();
        // "Jumped" = just left the ground upward (ignore walking off ledges)
        if (wasOnGround && !on && mc.field_1724.method_18798().field_1351 > 0.2 && !mc.field_1724.method_5799()) {
            int n = layers.i();
            for (int i = 0; i < n; i++) {
                // With one layer t stays 0 so the single ring takes Color; otherwise t spreads
                // 0..1 across layers, and the n == 1 test avoids dividing by zero.
                float t = n == 1 ? 0 : i / (float) (n - 1);
                int c = ColorUtil.lerp(color1.color(), color2.color(), t);
                // Each layer shrinks by 16% of the base diameter and gets 0.07 more delay; with 5
                // layers the last ring is 2 * radius * 0.36 wide. Only the first layer passes
                // true.
                Rings.INSTANCE.spawn(mc.field_1724.method_23317(), groundY, mc.field_1724.method_23321(),
                        radius.f() * 2f * (1f - i * 0.16f), duration.f(), i * 0.07f, c, i == 0);
            }
        }
        // Updated every tick, even without a jump, so the edge test always compares against the
        // previous tick.
        wasOnGround = on;
        if (on) groundY = mc.field_1724.method_23318();
    }
}
