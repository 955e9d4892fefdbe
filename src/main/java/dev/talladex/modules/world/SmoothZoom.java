/*
 * Divides the field of view while the zoom key is held, easing a divisor between 1 and the Zoom
 * setting times a scroll multiplier. apply must run every frame because it finds the press and
 * release edges by comparing held() with active, and those edges save and restore the cinematic
 * option. onScroll and sensitivityFactor read the same held state and divisor.
 */
package dev.talladex.modules.world;

import dev.talladex.TallaDex;
import dev.talladex.module.Category;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;

/** Cinematic smooth zoom on C: hold-to-zoom. */
public class SmoothZoom extends dev.talladex.module.Module {

    private final NumberSetting zoom = num("Zoom", 4.0, 1.5, 12.0, 0.5, "x");
    private final NumberSetting smoothness = num("Inertia", 10.0, 3.0, 25.0, 0.5);
    private final BoolSetting scroll = bool("Scroll Adjust", true);
    private final BoolSetting cinematic = bool("Cinematic Camera", false);
    private final BoolSetting reduceSens = bool("Scale Sensitivity", true);

    private double current = 1.0;       // current FOV divisor (1 = normal)
    private double scrollMul = 1.0;
    private boolean wasCinematic;
    private boolean active;

    public SmoothZoom() {
        super("SmoothZoom", "Кинематографичный зум на C с инерцией и регулировкой колёсиком", Category.WORLD);
    }

    /**
     * Needs the module enabled, mc.field_1755 null and the key down; apply and onScroll both gate
     * on this.
     */
    public boolean held() { return isEnabled() && mc.field_1755 == null && TallaDex.ZOOM_KEY.method_1434(); }

    /** Applied to the FOV double: returns the divided value. */
    public double apply(double fov) {
        boolean h = held();
        if (h && !active) { // just pressed
            scrollMul = 1.0;
            // The prior value is saved only on the press edge, so release or onDisable restores
            // exactly what the user had.
            if (cinematic.on()) { wasCinematic = mc.field_1690.field_1914; mc.field_1690.field_1914 = true; }
        }
        if (!h && active && cinematic.on()) mc.field_1690.field_1914 = wasCinematic;
        active = h;
        double target = h ? zoom.get().doubleValue() * scrollMul : 1.0;
        // Example: Zoom 4 with scrollMul 1.15 gives target 4.6; on release the target drops to 1
        // and current eases back instead of snapping.
        current = Anim.approach(current, target, smoothness.f());
        return fov / current;
    }

    public boolean onScroll(double amount) {
        if (held() && scroll.on()) {
            // One scroll up cancels one scroll down; the multiplier stays within 0.3..4 of the Zoom
            // setting.
            scrollMul = Math.max(0.3, Math.min(4.0, scrollMul * (amount > 0 ? 1.15 : 1 / 1.15)));
            return true; // consume the scroll
        }
        return false;
    }

    /** Scale mouse sensitivity while zoomed. */
    public double sensitivityFactor() {
        // At divisor 4 sensitivity becomes 0.25; the 1.01 threshold returns exactly 1 near the end
        // of the ease-out.
        return isEnabled() && reduceSens.on() && current > 1.01 ? 1.0 / current : 1.0;
    }

    /**
     * Resets current at once so re-enabling starts unzoomed.
     */
    @Override protected void onDisable() {
        current = 1;
        if (active && cinematic.on()) mc.field_1690.field_1914 = wasCinematic;
        active = false;
    }
}
