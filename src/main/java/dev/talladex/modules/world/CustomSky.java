/*
 * Draws a replacement sky as a dome shaded by latitude, with a sun, a moon and twinkling stars,
 * and supplies fog range and fog colour values for callers to use in place of their own. The
 * zenith and horizon methods each blend a night colour and a day colour by dayFactor. Horizon also
 * adds a warm tint near dusk, and the Theme palette mixes in ThemeManager colours. renderSky draws
 * the dome, then pushes a rotation tied to the sky angle so that the glow sprites turn with time,
 * and resets render state at the end. Star positions are generated once, on first need, and reused
 * on every frame.
 */
package dev.talladex.modules.world;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.talladex.module.Category;
import dev.talladex.render.Textures;
import dev.talladex.setting.BoolSetting;
import dev.talladex.setting.ModeSetting;
import dev.talladex.setting.NumberSetting;
import dev.talladex.theme.ThemeManager;
import dev.talladex.util.ColorUtil;

import java.util.Random;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class CustomSky extends dev.talladex.module.Module {

    /**
     * renderSky does not test this flag itself, so the caller decides whether the custom sky is
     * drawn at all.
     */
    public final BoolSetting sky = bool("Gradient Sky", true);
    private final ModeSetting palette = mode("Palette", "Theme", "Theme", "Twilight", "Aurora")
            .visibleWhen(sky::on);
    private final BoolSetting stars = bool("Stars", true)
            .visibleWhen(sky::on);
    /**
     * Ranges from 0.3 to 2.0, and renderSky halves it and caps it at 1 when choosing how many
     * stars to draw.
     */
    private final NumberSetting starDensity = num("Star Density", 1.0, 0.3, 2.0, 0.05, "x")
            .visibleWhen(() -> sky.on() && stars.on());

    /**
     * fogRange and fogColor don't check this flag, so applying them only when it is on is up to
     * the caller.
     */
    public final BoolSetting fog = bool("Fog Control", true);
    private final NumberSetting fogDistance = num("Fog Distance", 100, 20, 300, 5, "%")
            .visibleWhen(fog::on);
    private final NumberSetting fogSoftness = num("Fog Softness", 45, 0, 95, 1, "%")
            .visibleWhen(fog::on);

    public final BoolSetting clearWeather = bool("Clear Weather", true);

    /**
     * Stays null until the first frame that draws stars. Each row holds {x, y, z, size, tint and
     * phase value, twinkle rate, brightness}.
     */
    private float[][] starData;

    public CustomSky() {
        super("CustomSky & Fog", "Атмосферное градиентное небо, звёзды, мягкий туман "
                + "и ясная погода", Category.WORLD);
    }

    // --- Палитра ----------------------------------------------------------

    /** 0 — ночь, 1 — день. Плавно по текущему игровому времени. */
    private float dayFactor(float skyAngle) {
        // Doubling and then adding 0.5 before bounding to 0 and 1 steepens and shifts the curve,
        // so the factor sits at 0 or 1 for much of the cycle.
        return class_3532.method_15363(class_3532.method_15362(skyAngle * (float) (Math.PI * 2)) * 2 + 0.5f, 0, 1);
    }

    private float duskFactor(float skyAngle) {
        float c = class_3532.method_15362(skyAngle * (float) (Math.PI * 2));
        // Peaks at 1 where c is 0 and reaches 0 once |c| is 1/3.2 or more (about 0.31); for
        // example, c = 0.15 gives 1 - 0.48 = 0.52.
        return class_3532.method_15363(1 - Math.abs(c) * 3.2f, 0, 1);
    }

    /** Цвет зенита для текущей палитры: от ночного к дневному. */
    public int zenith(float skyAngle) {
        float d = dayFactor(skyAngle);
        int day, night;
        // Twilight and Aurora use fixed colour pairs. Any other value, including Theme, takes the
        // default branch, which tints a base pair 25% toward the secondary theme colour for day
        // and 12% toward the primary for night.
        switch (palette.get()) {
            case "Twilight" -> {
                day = 0xFF3B5BDB;
                night = 0xFF0B0A1F;
            }
            case "Aurora" -> {
                day = 0xFF1E6091;
                night = 0xFF03141A;
            }
            default -> {
                day = ColorUtil.lerp(0xFF2563EB, ThemeManager.secondary(), 0.25f);
                night = ColorUtil.lerp(0xFF05060D, ThemeManager.primary(), 0.12f);
            }
        }
        return ColorUtil.lerp(night, day, d);
    }

    public int horizon(float skyAngle) {
        float d = dayFactor(skyAngle);
        float dusk = duskFactor(skyAngle);
        int day, night, warm;
        switch (palette.get()) {
            case "Twilight" -> {
                day = 0xFFC7D2FE;
                night = 0xFF2E1F4F;
                warm = 0xFFFB923C;
            }
            case "Aurora" -> {
                day = 0xFFA7F3D0;
                night = 0xFF0E3B3A;
                warm = 0xFFF0ABFC;
            }
            default -> {
                day = ColorUtil.lerp(0xFFDBEAFE, ThemeManager.secondary(), 0.15f);
                night = ColorUtil.lerp(0xFF111827, ThemeManager.primary(), 0.3f);
                warm = ColorUtil.lerp(0xFFFB923C, ThemeManager.primary(), 0.35f);
            }
        }
        int sk = ColorUtil.lerp(night, day, d);
        // The warm tint is applied after the day/night blend and goes at most 0.75 of the way, so
        // at full dusk a quarter of the sky colour still shows.
        return ColorUtil.lerp(sk, warm, dusk * 0.75f);
    }

    // --- Рендер неба ------------------------------------------------------

    public void renderSky(class_4587 ms, float tickDelta) {
        // With mc.field_1687 null, this returns before any render state is changed, so nothing
        // needs resetting.
        if (mc.field_1687 == null) return;
        float angle = mc.field_1687.method_30274(tickDelta);
        int top = zenith(angle);
        int hor = horizon(angle);
        // Below the horizon the colour is the horizon colour moved 55% toward opaque black.
        int below = ColorUtil.lerp(hor, 0xFF000000, 0.55f);

        // Depth writes and face culling are turned off so the dome, seen from inside, writes no
        // depth and shows whichever face is toward the camera; both are switched back on at the
        // end.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShader(class_757::method_34540);

        // This matrix is read before the push below, so the dome uses the incoming transform
        // without the sun rotation.
        Matrix4f m = ms.method_23760().method_23761();
        class_287 bb = class_289.method_1348().method_1349();

        // сфера градиента: широты от самого низа до зенита
        final int rings = 24, segs = 48;
        final float R = 100f;
        bb.method_1328(class_293.class_5596.field_27379, class_290.field_1576);
        for (int i = 0; i < rings; i++) {
            float pitch0 = -90 + 180f * i / rings;
            float pitch1 = -90 + 180f * (i + 1) / rings;
            // Colour depends only on pitch, so it is computed once per ring edge and shared by
            // every segment in the ring.
            int c0 = colorAt(pitch0, top, hor, below);
            int c1 = colorAt(pitch1, top, hor, below);
            for (int j = 0; j < segs; j++) {
                float y0 = 360f * j / segs, y1 = 360f * (j + 1) / segs;
                Vector3f a = dir(pitch0, y0, R);
                Vector3f b = dir(pitch0, y1, R);
                Vector3f c = dir(pitch1, y1, R);
                Vector3f d = dir(pitch1, y0, R);
                // Triangles a-b-c and a-c-d split the cell. Vertices a and b lie on the lower ring
                // with c0, and c and d on the upper ring with c1, which gives the vertical
                // gradient.
                bb.method_22918(m, a.x, a.y, a.z).method_39415(c0).method_1344();
                bb.method_22918(m, b.x, b.y, b.z).method_39415(c0).method_1344();
                bb.method_22918(m, c.x, c.y, c.z).method_39415(c1).method_1344();
                bb.method_22918(m, a.x, a.y, a.z).method_39415(c0).method_1344();
                bb.method_22918(m, c.x, c.y, c.z).method_39415(c1).method_1344();
                bb.method_22918(m, d.x, d.y, d.z).method_39415(c1).method_1344();
            }
        }
        class_286.method_43433(bb.method_1326());

        // светила и звёзды — на небесном солнечном повороте
        ms.method_22903();
        ms.method_22907(class_7833.field_40716.rotationDegrees(-90));
        // One sky-angle unit is a full 360° turn; for example, angle 0.25 rotates by 90°.
        ms.method_22907(class_7833.field_40714.rotationDegrees(angle * 360f));
        Matrix4f cm = ms.method_23760().method_23761();

        float day = dayFactor(angle);
        Textures.ensure();
        // Blending with source alpha and one adds the glow sprites onto the dome instead of
        // covering it.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, Textures.GLOW);

        // солнце
        quad(cm, 0, 100, 0, 60, ColorUtil.withAlpha(ColorUtil.lerp(0xFFFFB86B, 0xFFFFF3D6, day), 150));
        // A 16-wide opaque core is drawn over the 60-wide tinted halo at the same point, (0, 100,
        // 0).
        quad(cm, 0, 100, 0, 16, 0xFFFFFFFF);
        // луна
        quad(cm, 0, -100, 0, 22, ColorUtil.withAlpha(0xFFDCE6FF, (int) (200 * (1 - day))));
        // The moon sits opposite the sun at (0, -100, 0), and both its layers fade with 1 - day,
        // so at day = 1 their alpha is 0.
        quad(cm, 0, -100, 0, 8, ColorUtil.withAlpha(0xFFFFFFFF, (int) (255 * (1 - day))));

        // звёзды — ночами, мягко мерцают
        if (stars.on() && day < 0.95f) {
            if (starData == null) buildStars();
            // For example, day 0.2 and a method_8430 result of 0.5 give vis = 0.8 * 0.5 = 0.4.
            float vis = (1 - day) * (1 - mc.field_1687.method_8430(tickDelta));
            // Twinkling follows wall-clock milliseconds, not tickDelta.
            long now = System.currentTimeMillis();
            class_287 sb = class_289.method_1348().method_1349();
            sb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
            // Half the density, capped at 1, picks a prefix of starData. The default 1.0 draws 700
            // of the 1400 stars, and 2.0 draws all of them. Positions are random and independent,
            // so any prefix is spread over the sphere.
            int count = (int) (starData.length * Math.min(1f, starDensity.f() / 2f));
            for (int i = 0; i < count; i++) {
                float[] s = starData[i];
                // tw stays between 0.3 and 1.0. s[5] (0.5 to 2.5) sets the rate, and s[4] * 10
                // gives each star its own phase so stars don't pulse together.
                float tw = 0.65f + 0.35f * (float) Math.sin(now / 700.0 * s[5] + s[4] * 10f);
                // s[4] also tints the star up to 40% toward the secondary theme colour. Alpha is
                // 255 * vis * tw * s[6]; for example, vis 1, tw 1 and brightness 0.4 give 102.
                int col = ColorUtil.withAlpha(ColorUtil.lerp(0xFFFFFFFF, ThemeManager.secondary(), s[4] * 0.4f),
                        (int) (255 * vis * tw * s[6]));
                quadInto(sb, cm, s[0], s[1], s[2], s[3], col);
            }
            // All visible stars share one buffer and one draw, while the sun and moon each go
            // through quad with their own draw.
            class_286.method_43433(sb.method_1326());
        }
        // Pops the sky rotation and resets the blend, cull and depth-mask state changed at the
        // top.
        ms.method_22909();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    /** Цвет по широте: выше горизонта — к зениту, ниже — к тёмному низу на протяжении 25°. */
    private static int colorAt(float pitch, int top, int hor, int below) {
        if (pitch >= 0) {
            // The exponent 0.55 makes the blend rise quickly just above the horizon; pitch 22.5
            // gives t = 0.25^0.55 ≈ 0.47.
            float t = (float) Math.pow(pitch / 90f, 0.55);
            return ColorUtil.lerp(hor, top, t);
        }
        // Below the horizon the blend is linear and reaches the dark colour at -25°; pitch -10
        // gives t = 0.4, and anything under -25 is fully dark.
        float t = Math.min(1, -pitch / 25f);
        return ColorUtil.lerp(hor, below, t);
    }

    private static Vector3f dir(float pitch, float yaw, float r) {
        // Pitch is elevation (y = sin p * r), and yaw turns around the vertical axis in the x-z
        // plane; pitch 90 gives (0, r, 0) for any yaw.
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        return new Vector3f((float) (Math.cos(p) * Math.cos(y) * r),
                (float) (Math.sin(p) * r),
                (float) (Math.cos(p) * Math.sin(y) * r));
    }

    private void buildStars() {
        // The fixed seed builds the same star field every time.
        Random r = new Random(10842);
        starData = new float[1400][];
        for (int i = 0; i < starData.length; i++) {
            // Taking u uniform in [-1, 1] as the height and s = sqrt(1 - u²) as the ring radius
            // spreads the points evenly over the sphere instead of bunching them at the poles.
            double u = r.nextDouble() * 2 - 1, th = r.nextDouble() * Math.PI * 2;
            double s = Math.sqrt(1 - u * u);
            // The product of two uniform values skews sizes toward the small end of the 0.25 to
            // 1.35 range.
            float size = 0.25f + r.nextFloat() * r.nextFloat() * 1.1f;
            starData[i] = new float[]{
                    (float) (s * Math.cos(th) * 100), (float) (u * 100), (float) (s * Math.sin(th) * 100),
                    size, r.nextFloat(), 0.5f + r.nextFloat() * 2f, 0.4f + r.nextFloat() * 0.6f};
        }
    }

    /** Одиночный спрайт в точке (x, y, z), обращённый к центру сферы. */
    private static void quad(Matrix4f m, float x, float y, float z, float size, int color) {
        // Each call starts and draws its own buffer, using whatever shader and texture the caller
        // has already set.
        class_287 bb = class_289.method_1348().method_1349();
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        quadInto(bb, m, x, y, z, size, color);
        class_286.method_43433(bb.method_1326());
    }

    private static void quadInto(class_287 bb, Matrix4f m, float x, float y, float z,
                                 float size, int color) {
        // Builds a square in the plane tangent to the sphere at (x, y, z). right and u are both
        // perpendicular to the direction from the origin and each is half the size long, so the
        // square faces the centre.
        Vector3f n = new Vector3f(x, y, z).normalize();
        // When |n.y| > 0.99, the vertical axis is nearly parallel to n and the cross product would
        // shrink toward zero, so the x axis is used instead. The sun and moon at (0, ±100, 0) take
        // this branch.
        Vector3f up = Math.abs(n.y) > 0.99f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f right = new Vector3f(up).cross(n).normalize().mul(size / 2);
        Vector3f u = new Vector3f(n).cross(right).normalize().mul(size / 2);
        // Corners run -right-u, -right+u, +right+u, +right-u, with UVs (0,1), (0,0), (1,0), (1,1).
        bb.method_22918(m, x - right.x - u.x, y - right.y - u.y, z - right.z - u.z).method_22913(0, 1).method_39415(color).method_1344();
        bb.method_22918(m, x - right.x + u.x, y - right.y + u.y, z - right.z + u.z).method_22913(0, 0).method_39415(color).method_1344();
        bb.method_22918(m, x + right.x + u.x, y + right.y + u.y, z + right.z + u.z).method_22913(1, 0).method_39415(color).method_1344();
        bb.method_22918(m, x + right.x - u.x, y + right.y - u.y, z + right.z - u.z).method_22913(1, 1).method_39415(color).method_1344();
    }

    // --- Хуки тумана/погоды ----------------------------------------------

    /** Туман: дистанция (20–300% от исходной), мягкость сдвигает начало тумана ближе к камере. */
    public float[] fogRange(float start, float end) {
        // The incoming start is ignored. For example, end 200 with distance 100% and softness 45%
        // gives e = 200 and a start of 200 * 0.55 * 0.9 = 99.
        float e = end * fogDistance.f() / 100f;
        float soft = fogSoftness.f() / 100f;   // 0 .. 0.95
        return new float[]{e * (1 - soft) * 0.9f, e};
    }

    /** Цвет тумана — из текущей палитры неба: туман тает в горизонт. */
    public float[] fogColor(float r, float g, float b, float tickDelta) {
        // Returns null when no world is loaded, so callers must handle a null array.
        if (mc.field_1687 == null) return null;
        int hor = horizon(mc.field_1687.method_30274(tickDelta));
        // The same weight, 0.8, is used for all three channels, each combining the incoming value
        // with the horizon channel scaled from 0..255 to 0..1.
        float k = 0.8f;
        return new float[]{
                class_3532.method_16439(k, r, (ColorUtil.red(hor)) / 255f),
                class_3532.method_16439(k, g, (ColorUtil.green(hor)) / 255f),
                class_3532.method_16439(k, b, (ColorUtil.blue(hor)) / 255f)};
    }
}
