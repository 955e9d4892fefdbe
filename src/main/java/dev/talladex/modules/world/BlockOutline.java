/*
 * Draws a filled and outlined box around the block under the crosshair. The box glides between
 * targeted blocks and fades in and out. Each frame finds a target box, if any, and drives alpha
 * toward 1 or 0. It moves the six stored coordinates toward the target and then draws, with both
 * fill and line opacity scaled by alpha. The coordinates persist across frames, so when the target
 * is lost the last box fades out where it stands.
 */
package dev.talladex.modules.world;

import dev.talladex.module.Category;
import dev.talladex.render.Render3D;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ColorSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.Anim;
import dev.talladex.util.ColorUtil;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

// Плавная интерполяция бокса под прицелом, гладкое появление/пропадание, заливка + контур.
public class BlockOutline extends dev.talladex.module.Module {

    private final BoolSetting fill = bool("Fill", true);
    /**
     * A percentage from 2 to 60, converted to a 0 to 255 alpha when drawing.
     */
    private final NumberSetting fillAlpha = num("Fill Opacity", 14, 2, 60, 1, "%").visibleWhen(fill::on);
    private final NumberSetting lineWidth = num("Line Width", 2.5, 1, 6, 0.25, "px");
    private final NumberSetting speed = num("Glide Speed", 18, 4, 40, 1);
    private final ColorSetting color = color("Color", 0xFF7C3AED, true);

    /**
     * Min x, y, z then max x, y, z of the box as drawn. It is null until the first target appears.
     */
    private double[] cur;
    private final Anim.Smooth alpha = new Anim.Smooth(14f, 0f);

    public BlockOutline() { super("BlockOutline", "Плавная интерполированная обводка блока с мягкой заливкой", Category.VISUALS); }

    @Override
    public void onWorld(WorldRenderContext ctx) {
        if (mc.field_1687 == null) return;
        class_238 target = null;
        class_239 hit = mc.field_1765;
        // Only a block hit of the field_1332 kind counts, and only while the field_1842 option is
        // off.
        if (hit instanceof class_3965 bh && hit.method_17783() == class_239.class_240.field_1332 && !mc.field_1690.field_1842) {
            class_2338 pos = bh.method_17777();
            class_2680 state = mc.field_1687.method_8320(pos);
            class_265 shape = state.method_26218(mc.field_1687, pos);
            // States that are method_26215, shapes that are empty, and positions failing
            // method_11952 give no target.
            if (!state.method_26215() && !shape.method_1110() && mc.field_1687.method_8621().method_11952(pos)) {
                // The shape's bounds are moved to the block position and grown by 0.002 on every
                // side, so the box sits just outside the block faces.
                target = shape.method_1107().method_996(pos).method_1014(0.002);
            }
        }
        // Read before the update, to tell whether the box was already almost invisible.
        float was = alpha.value;
        float a = alpha.update(target != null ? 1f : 0f);
        if (target != null) {
            double[] dst = {target.field_1323, target.field_1322, target.field_1321, target.field_1320, target.field_1325, target.field_1324};
            // Snaps to the new target on first use or when alpha was below 0.05, so a box fading
            // back in does not glide over from a stale position.
            if (cur == null || was < 0.05f) cur = dst.clone();
            for (int i = 0; i < 6; i++) cur[i] = Anim.approach(cur[i], dst[i], speed.f());
        }
        if (cur == null || a < 0.01f) return;
        class_238 b = new class_238(cur[0], cur[1], cur[2], cur[3], cur[4], cur[5]);
        int c = color.color();
        // For example, Fill Opacity 14 at full alpha gives 14 × 2.55 = 35.7, cast to 35.
        if (fill.on()) Render3D.boxFill(b, ColorUtil.withAlpha(c, (int) (fillAlpha.f() * 2.55f * a)));
        Render3D.boxLines(b, ColorUtil.mulAlpha(c, 0.95f * a), lineWidth.f());
    }
}
