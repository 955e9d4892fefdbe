package dev.talladex.modules.world;

import dev.talladex.module.Category;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;

/**
 * Fullbright с настраиваемой гаммой: плавное включение/выключение с откатом
 * к ванильному значению, а не скачком в максимум.
 */
public class Fullbright extends dev.talladex.module.Module {

    private final NumberSetting strength = num("Strength", 70, 0, 100, 1, "%");

    public static volatile boolean inLightmap;

    /**
     * Eases toward 1 while enabled and toward 0 when disabled, so gamma ramps both ways.
     */
    private final Anim.Smooth fade = new Anim.Smooth(5f, 0f);

    public Fullbright() {
        super("Fullbright", "Мягкая настраиваемая гамма без выжигания глаз", Category.WORLD);
    }

    @Override
    public void onFrame() {
        fade.update(isEnabled() ? 1 : 0);
    }

    /** Гамма вместо ванильной: плавно смешивается с усиленным значением по мере включения. */
    public float gamma(float vanilla) {
        float amount = fade.value;
        // Once almost fully faded out, the module returns the vanilla value untouched.
        if (amount < 0.001f) return vanilla;
        float s = strength.f() / 100f;
        // For example, 70% gives 0.7^1.4 ≈ 0.607, so boosted ≈ 7.68.
        float boosted = 1f + (float) Math.pow(s, 1.4) * 11f;   // 0 → 1.0, 100 → 12.0
        return vanilla + (boosted - vanilla) * amount;
    }
}
