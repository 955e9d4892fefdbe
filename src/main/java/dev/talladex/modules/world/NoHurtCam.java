/*
 * Turns three percentage settings into 0 to 1 fractions for other code to read: hurt camera shake
 * strength, fire overlay height and fire overlay opacity. The module has no tick or render logic
 * of its own.
 */
package dev.talladex.modules.world;

import dev.talladex.module.Category;
import dev.talladex.setting.NumberSetting;

/** Mild world tweaks: hurt camera shake strength, and screen-fire height. */
public class NoHurtCam extends dev.talladex.module.Module {
    private final NumberSetting shake = num("Hurt Shake", 20.0, 0.0, 100.0, 1.0, "%");
    private final NumberSetting fireHeight = num("Fire Height", 40.0, 0.0, 100.0, 1.0, "%");
    private final NumberSetting fireOpacity = num("Fire Opacity", 70.0, 10.0, 100.0, 1.0, "%");

    public NoHurtCam() {
        super("NoHurtCam & LowFire", "Сила тряски камеры при уроне и высота огня на экране", Category.WORLD);
    }

    public float shake() { return shake.f() / 100f; }        // 0 = no shake
    public float fireHeight() { return fireHeight.f() / 100f; }
    /**
     * The setting's floor of 10 keeps this at 0.1 or more.
     */
    public float fireOpacity() { return fireOpacity.f() / 100f; }
}
