package dev.talladex.modules.combat;

import dev.talladex.mixin.OverlayTextureAccessor;
import dev.talladex.module.Category;
import dev.talladex.module.Module;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.ColorUtil;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

/**
 * Красит оверлей вспышки урона — сущность при получении удара
 * подсвечивается нужным цветом. Рабочая текстура перезаписывается попиксельно
 * через {@link OverlayTextureAccessor} и откатывается при выключении.
 */
public class HitColor extends Module {

    private final ColorSetting color = color("Color", 0xFF7C3AED, true);
    private final NumberSetting strength = num("Strength", 55, 10, 90, 1, "%");

    /**
     * Holds the last colour written. Resetting it to 0 on disable forces a rewrite on the first
     * tick after re-enabling.
     */
    private int applied = 0;

    public HitColor() {
        super("HitColor", "Мягкая настраиваемая подсветка модели при получении урона", Category.COMBAT);
    }

    @Override
    public void onTick() {
        // The percent becomes an alpha byte: 55% gives round(140.25) = 140.
        int c = ColorUtil.withAlpha(color.color(), Math.round(strength.f() * 2.55f));
        // The texture is rewritten only when the colour actually changed.
        if (c != applied) write(c);
    }

    @Override
    protected void onDisable() {
        write(0x4DFF0000); // ARGB 0x4DFF0000
        applied = 0;
    }

    private void write(int argb) {
        // Returning early leaves applied untouched, so onTick retries every tick until the texture
        // exists.
        if (mc.field_1773 == null) return;
        class_1043 tex = ((OverlayTextureAccessor) mc.field_1773.method_22975()).talladex$texture();
        class_1011 img = tex.method_4525();
        if (img == null) return;
        // все 16x8 пикселей заливаются одним цветом; альфа в текстуре инвертирована
        int inv = 255 - ColorUtil.alpha(argb);
        // Example: 0x8C7C3AED becomes 0x73ED3A7C, with alpha 140 inverted to 115 and red and blue
        // swapped.
        int abgr = (inv << 24) | (ColorUtil.blue(argb) << 16) | (ColorUtil.green(argb) << 8) | ColorUtil.red(argb);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 16; x++) img.method_4305(x, y, abgr);
        tex.method_4524();
        applied = argb;
    }
}
