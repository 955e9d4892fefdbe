/*
 * Lets the mouse steer a separate camera yaw and pitch while a key is held, or while it is toggled
 * on, then eases that camera back to the player's own rotation. On each frame, onFrame reads the
 * key, starts or ends the free view, and during the return moves yaw and pitch toward the player's
 * until both are within 0.5°. Callers use controlsCamera to decide whether to apply yaw() and
 * pitch(), and capturesMouse to decide whether to send mouse movement to look. The perspective
 * saved when the view starts is put back when the return finishes or the module is disabled.
 */
package dev.talladex.modules.world;

import dev.talladex.TallaDex;
import dev.talladex.module.Category;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;

import net.minecraft.class_3532;
import net.minecraft.class_5498;

/**
 * Freelook 360°: пока зажата клавиша (или по переключению), мышь
 * управляет отдельной камерой, а после отпускания камера плавно
 * возвращается к взгляду игрока.
 */
public class Freelook extends dev.talladex.module.Module {

    private final NumberSetting returnSpeed = num("Return Speed", 9, 2, 25, 0.5);
    private final BoolSetting toggleMode = bool("Toggle Mode", false);
    private final BoolSetting invertPitch = bool("Invert Pitch", false);

    /**
     * active means the mouse drives the camera and returning means the camera is easing back.
     * toggled latches toggle mode, and wasPressed holds the previous frame's key state for edge
     * detection.
     */
    private boolean active, returning, toggled, wasPressed;
    private float yaw, pitch;
    private class_5498 savedPerspective;

    public Freelook() {
        super("Freelook 360", "Свободный обзор на Left Alt с мягким возвратом камеры",
                Category.WORLD);
    }

    /** Надо ли оверрайдить ротацию камеры (во время возврата — тоже). */
    public boolean controlsCamera() {
        return isEnabled() && (active || returning);
    }

    /** Отдавать ли мышь в freelook-обзор (нет во время возврата). */
    public boolean capturesMouse() {
        return isEnabled() && active;
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }

    @Override
    public void onFrame() {
        if (!isEnabled()) return;
        if (mc.field_1724 == null) return;

        // The key counts only while mc.field_1755 is null.
        boolean pressed = mc.field_1755 == null && TallaDex.FREELOOK_KEY.method_1434();
        boolean want;
        if (toggleMode.on()) {
            // The latch flips only on the press edge, so holding the key in toggle mode doesn't
            // flicker it.
            if (pressed && !wasPressed) toggled = !toggled;
            want = toggled;
        } else {
            want = pressed;
        }
        wasPressed = pressed;

        if (want && !active) {
            // Starting again during a return keeps the current angles and the saved perspective,
            // so the camera doesn't snap back to the player's view.
            if (!returning) {
                yaw = mc.field_1724.method_36454();
                pitch = mc.field_1724.method_36455();
                savedPerspective = mc.field_1690.method_31044();
            }
            active = true;
            returning = false;
            if (mc.field_1690.method_31044().method_31034()) {
                mc.field_1690.method_31043(class_5498.field_26665);
            }
        } else if (!want && active) {
            active = false;
            returning = true;
        }

        if (returning) {
            yaw = Anim.approachAngle(yaw, mc.field_1724.method_36454(), returnSpeed.f());
            pitch = Anim.approach(pitch, mc.field_1724.method_36455(), returnSpeed.f());
            // Both differences must be under 0.5 to finish. The yaw difference first passes
            // through method_15393, while pitch is compared directly.
            if (Math.abs(class_3532.method_15393(yaw - mc.field_1724.method_36454())) < 0.5f
                    && Math.abs(pitch - mc.field_1724.method_36455()) < 0.5f) {
                returning = false;
                // вернули камеру — возвращаем перспективу пользователя
                if (savedPerspective != null) mc.field_1690.method_31043(savedPerspective);
            }
        }
    }

    /** Поворот мыши в freelook: yaw без ограничений, pitch в пределах ±90°. */
    public boolean look(double dx, double dy) {
        if (!capturesMouse()) return false;
        // Turns 0.15° per mouse unit, and yaw is never bounded.
        yaw += (float) dx * 0.15f;
        pitch = class_3532.method_15363(
                pitch + (float) dy * 0.15f * (invertPitch.on() ? -1 : 1), -90, 90);
        return true;
    }

    @Override
    protected void onDisable() {
        // Отключили во время freelook: возвращаем перспективу и сбрасываем состояние
        if ((active || returning) && savedPerspective != null) {
            // The perspective is restored only if a free view or a return was running; all flags
            // are then cleared so the next enable starts fresh.
            mc.field_1690.method_31043(savedPerspective);
        }
        toggled = false;
        returning = active = false;
    }
}
