/*
 * Replaces how a dropped item is drawn. Resting items lie at a fixed angle chosen per entity,
 * airborne items spin with age, and larger stacks show as up to five slightly offset copies. While
 * rendering, items whose rarity isn't class_1814.field_8906 or whose method_7958 is true queue a
 * halo in halos. onWorld then draws each queued halo as a pulsing ground sprite and empties the
 * list, so halos appear only for items rendered before that world pass.
 */
package dev.talladex.modules.world;

import dev.talladex.module.Category;
import dev.talladex.render.Render3D;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * ItemPhysics: лежащие на блоках предметы ложатся с поворотом, а находящиеся
 * в воздухе вращаются. Предметы с редкостью выше обычной или с зачарованием
 * получают ореол на земле.
 */
public class ItemPhysics extends dev.talladex.module.Module {

    private final NumberSetting spin = num("Air Spin", 1.0, 0, 3, 0.05, "x");
    private final BoolSetting halo = bool("Rarity Halo", true);
    private final NumberSetting haloSize = num("Halo Size", 1.0, 0.4, 2.0, 0.05, "x")
            .visibleWhen(halo::on);

    private record Halo(class_243 pos, int color) {}

    /**
     * Filled during entity rendering and drained in onWorld, so each entry lasts one pass.
     */
    private final List<Halo> halos = new ArrayList<>();

    public ItemPhysics() {
        super("ItemPhysics", "Реалистичное лежание и вращение предметов с ореолом редкости",
                Category.VISUALS);
    }

    /** Рисует выпавший предмет и запоминает ореол редкости для рендера мира. */
    public void render(class_1542 entity, float tickDelta, class_4587 ms,
                       class_4597 vcp, int light, class_918 itemRenderer) {
        class_1799 stack = entity.method_6983();
        if (stack.method_7960()) return;

        class_1087 model = itemRenderer.method_4019(stack, entity.method_37908(), null, entity.method_5628());
        boolean depth = model.method_4712();
        float age = entity.method_6985() + tickDelta;
        // The low 16 bits of the UUID, mapped onto 0 to 360, give each entity the same angle on
        // every frame; for example, 0x8000 gives about 180.003°.
        float seed = (entity.method_5667().getLeastSignificantBits() & 0xFFFFL) / 65535f * 360f;
        boolean ground = entity.method_24828()
                || entity.method_5869() && entity.method_18798().method_1027() < 0.001;

        // Copies by stack count: 1 gives 1, 2 to 16 give 2, 17 to 32 give 3, 33 to 48 give 4, and
        // more than 48 give 5.
        int copies = stack.method_7947() > 48 ? 5 : stack.method_7947() > 32 ? 4
                : stack.method_7947() > 16 ? 3 : stack.method_7947() > 1 ? 2 : 1;

        ms.method_22903();
        float groundTy = model.method_4709().field_4303.field_4286.y();
        float groundSy = model.method_4709().field_4303.field_4285.y();
        if (ground) {
            // стабильный для каждого предмета поворот по seed
            ms.method_22907(class_7833.field_40716.rotationDegrees(seed));
            if (depth) {
                ms.method_46416(0, 0.25f * groundSy - groundTy + 0.0625f, 0);
            } else {
                // плоские 2D-предметы ложатся почти заподлицо с полом, чуть-чуть
                // над поверхностью
                ms.method_46416(0, 0.012f, 0);
                // Flat items are turned 90° with field_40714 so they lie on the surface, then
                // shifted back by groundTy.
                ms.method_22907(class_7833.field_40714.rotationDegrees(90));
                ms.method_46416(0, -groundTy, 0);
            }
        } else {
            ms.method_46416(0, 0.25f * groundSy, 0);
            float speed = spin.f();
            // At Air Spin 1.0 the item turns 9° and 14° per tick of age about the two axes, with
            // seed offsetting only the first; 0 stops the spin.
            ms.method_22907(class_7833.field_40716.rotationDegrees(seed + age * 9f * speed));
            ms.method_22907(class_7833.field_40714.rotationDegrees(age * 14f * speed));
        }

        for (int i = 0; i < copies; i++) {
            ms.method_22903();
            if (i > 0) {   // небольшой детерминированный джиттер стопки
                // Offsets come from i times a fixed constant mod 100, so each copy index always
                // gets the same jitter. For i = 1, ox = 0.19 - 0.5 = -0.31 and oz = 0.29 - 0.5 =
                // -0.21, both then scaled by 0.12.
                float ox = (i * 7919) % 100 / 100f - 0.5f, oz = (i * 104729) % 100 / 100f - 0.5f;
                // 3D copies rise 0.06 each; flat copies, already rotated, shift -0.03 each along
                // their own z.
                if (depth) ms.method_46416(ox * 0.12f, i * 0.06f, oz * 0.12f);
                else ms.method_46416(ox * 0.12f, oz * 0.12f, -i * 0.03f);
            }
            itemRenderer.method_23179(stack, class_811.field_4318, false,
                    ms, vcp, light, class_4608.field_21444, model);
            ms.method_22909();
        }
        ms.method_22909();

        // ореол редкости
        if (halo.on() && (stack.method_7932() != class_1814.field_8906
                || stack.method_7958())) {
            Integer c = stack.method_7932().field_8908.method_532();
            // A null colour falls back to the fixed colour; otherwise alpha is forced to opaque.
            int col = c == null ? 0xFFB794F6 : (0xFF000000 | c);
            // для обычной редкости (зачарованный предмет) — фиолетовый
            if (stack.method_7932() == class_1814.field_8906) col = 0xFFB794F6;
            // The interpolated position is stored, so the halo sits where the item was drawn this
            // frame.
            halos.add(new Halo(entity.method_30950(tickDelta), col));
        }
    }

    /** Ореолы рисуются при рендере мира и затем сбрасываются. */
    @Override
    public void onWorld(WorldRenderContext ctx) {
        if (halos.isEmpty()) return;
        // pulse moves between 0.5 and 1.0 over about 2827 ms (2π * 450), so glow alpha runs from
        // 60 to 120 and ring alpha from 45 to 90.
        float pulse = (float) (0.75 + 0.25 * Math.sin(System.currentTimeMillis() / 450.0));
        for (Halo h : halos) {
            // The glow is placed 0.02 and the ring 0.025 above the item's y, keeping both just off
            // the ground with the ring above the glow.
            Render3D.groundQuad(Textures.GLOW, h.pos.field_1352, h.pos.field_1351 + 0.02, h.pos.field_1350,
                    1.1f * haloSize.f(), 0, ColorUtil.withAlpha(h.color, (int) (120 * pulse)), true);
            Render3D.groundQuad(Textures.RING, h.pos.field_1352, h.pos.field_1351 + 0.025, h.pos.field_1350,
                    0.7f * haloSize.f(), 0, ColorUtil.withAlpha(h.color, (int) (90 * pulse)), true);
        }
        // Clearing here means each pass draws only halos queued since the previous one.
        halos.clear();
    }
}
