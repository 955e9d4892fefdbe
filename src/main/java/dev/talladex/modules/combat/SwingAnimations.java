/*
 * Transforms a matrix stack for the first-person arm or item. applySwing turns swing progress into
 * a rotation and translation sequence for the chosen curve. applyItemTransform applies the user's
 * offset and uniform scale. swingDuration rescales a swing length in ticks by the speed setting.
 * The settings are public so outside callers can read them. Each step composes onto the stack, so
 * the order of steps inside a curve shapes the result.
 */
package dev.talladex.modules.combat;

import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;

import net.minecraft.class_1306;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Замена анимации взмаха: набор кривых, переопределяющих трансформ предмета,
 * плюс смещение, масштаб и скорость взмаха.
 */
public class SwingAnimations extends Module {

    public final ModeSetting mode = mode("Curve", "Smooth", "Smooth", "Spin", "BlockHit 1.7", "Slash", "Push", "Float", "Wave");
    public final NumberSetting offX = num("Offset X", 0.0, -0.6, 0.6, 0.01);
    public final NumberSetting offY = num("Offset Y", 0.0, -0.6, 0.6, 0.01);
    public final NumberSetting offZ = num("Offset Z", 0.0, -0.6, 0.6, 0.01);
    public final NumberSetting scale = num("Scale", 1.0, 0.4, 1.6, 0.01, "x");
    public final NumberSetting speed = num("Swing Speed", 1.0, 0.4, 2.5, 0.05, "x");
    public final BoolSetting noReequip = bool("No Re-equip Dip", true);

    public SwingAnimations() {
        super("SwingAnimations", "7 выверенных кривых взмаха и тонкая настройка руки", Category.COMBAT);
    }

    /** Применяет выбранную кривую взмаха для прогресса {@code progress}. */
    public void applySwing(class_4587 ms, class_1306 arm, float progress) {
        // side is +1 for that one arm constant and −1 otherwise. Multiplying by side mirrors the
        // marked rotations and X offsets for the other arm, while unsigned terms stay the same for
        // both arms.
        int side = arm == class_1306.field_6183 ? 1 : -1;
        // Both driving curves come from progress scaled by π: bulge uses progress squared, and arc
        // uses method_15355 of progress. Each curve type mixes them with its own amplitudes.
        float bulge = class_3532.method_15374(progress * progress * (float) Math.PI);
        float arc = class_3532.method_15374(class_3532.method_15355(progress) * (float) Math.PI);

        // "Smooth" and any unlisted mode value both fall through to default.
        switch (mode.get()) {
            case "Spin" -> { // крутится целиком
                // Turning the frame by 45°, applying the curve and turning back makes the middle
                // rotation happen around a tilted axis. Because rotations do not commute, this
                // differs from applying the middle rotation alone.
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * 45f));
                // Ease-in-out cubic: progress 0.25 gives 0.0625, 0.5 gives 0.5 and 0.75 gives
                // 0.9375. The result is scaled to a full −360° turn.
                float spin = progress < 0.5f
                        ? 4f * progress * progress * progress
                        : 1f - (float) Math.pow(-2f * progress + 2f, 3) / 2f;
                ms.method_22907(class_7833.field_40714.rotationDegrees(-360f * spin));
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * -45f));
            }
            case "BlockHit 1.7" -> {
                // 1) подъём руки
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * (45f + bulge * -20f)));
                ms.method_22907(class_7833.field_40718.rotationDegrees(side * arc * -20f));
                ms.method_22907(class_7833.field_40714.rotationDegrees(arc * -80f));
                // 2) перенос к центру, смещение и наклоны блока
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * -45f));
                // This offset is applied after the −45° turn, so it moves along that rotated
                // frame. The three rotations after it do not depend on progress, so the blocking
                // pose stays fixed for the whole swing.
                ms.method_46416(side * -0.1f, 0.12f, 0.06f);
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * 30f));
                ms.method_22907(class_7833.field_40714.rotationDegrees(-70f));
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * 60f));
            }
            case "Slash" -> { // диагональный рубящий удар
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * 45f));
                ms.method_22907(class_7833.field_40718.rotationDegrees(side * arc * -75f));
                ms.method_22907(class_7833.field_40714.rotationDegrees(arc * -35f));
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * -45f));
            }
            case "Push" -> { // выброс вперёд
                // Push only moves forward and slightly up with a tilt, and uses no side term, so
                // both arms behave the same.
                ms.method_46416(0, arc * 0.05f, -arc * 0.32f);
                ms.method_22907(class_7833.field_40714.rotationDegrees(-arc * 18f));
            }
            case "Float" -> { // мягкое плавное парение
                ms.method_46416(side * arc * 0.04f, arc * 0.12f, -arc * 0.08f);
                ms.method_22907(class_7833.field_40714.rotationDegrees(-arc * 28f));
                ms.method_22907(class_7833.field_40718.rotationDegrees(side * arc * 10f));
            }
            case "Wave" -> { // волна — двойной замах
                // Progress times 2π makes wobble change sign halfway through, which gives the
                // two-way swing. Arc still drives the lift.
                float wobble = class_3532.method_15374(progress * (float) Math.PI * 2f);
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * 45f));
                ms.method_22907(class_7833.field_40718.rotationDegrees(side * wobble * 28f));
                ms.method_22907(class_7833.field_40714.rotationDegrees(-arc * 42f));
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * -45f));
            }
            default -> { // Smooth — плавный подъём и мягкое приземление
                // Follows the same pattern as BlockHit's first stage, with smaller amplitudes
                // (−14/−12/−58 instead of −20/−20/−80) and no fixed blocking pose after it.
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * (45f + bulge * -14f)));
                ms.method_22907(class_7833.field_40718.rotationDegrees(side * arc * -12f));
                ms.method_22907(class_7833.field_40714.rotationDegrees(arc * -58f));
                ms.method_22907(class_7833.field_40716.rotationDegrees(side * -45f));
            }
        }
    }

    /** Поза предмета/руки в первом лице — тонкая настройка размера и смещения. */
    public void applyItemTransform(class_4587 ms, class_1306 arm) {
        int side = arm == class_1306.field_6183 ? 1 : -1;
        // Only the X offset is mirrored for the other arm. The offset is applied before the scale,
        // so the scale does not change it.
        ms.method_46416(side * offX.f(), offY.f(), offZ.f());
        float s = scale.f();
        ms.method_22905(s, s, s);
    }

    /** Длительность взмаха (в тиках) с учётом скорости. */
    public int swingDuration(int vanilla) {
        // Divides the vanilla tick count by speed and rounds, never below 1. For example, 6 at
        // speed 2.5 gives 2.4 → 2, and 6 at 0.4 gives 15. A vanilla length of 0 still gives 1.
        return Math.max(1, Math.round(vanilla / speed.f()));
    }
}
