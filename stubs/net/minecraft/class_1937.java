// Stand-in for the game's World (class_1937): a flat world, full blocks below y = 64, air above,
// with its time of day.
package net.minecraft;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>("minecraft:overworld");
    public static final class_5321<class_1937> field_25180 = new class_5321<>("minecraft:the_nether");
    public static final int GROUND_Y = 64;

    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final class_2784 border = new class_2784();
    private final class_5294 effects;
    public long timeOfDay;

    public class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
        this.effects = new class_5294(key == field_25180 ? class_5294.class_5401.field_25639 : class_5294.class_5401.field_25640);
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        return pos.y < GROUND_Y ? class_2680.SOLID : class_2680.AIR;
    }

    /** getWorldBorder */
    public class_2784 method_8621() {
        return border;
    }

    /** getDimensionEffects */
    public class_5294 method_28103() {
        return effects;
    }

    /** getSkyAngle: 0 at noon, 0.5 at midnight, as the game computes it from the time of day */
    public float method_30274(float tickDelta) {
        double d = ((timeOfDay % 24000L) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0f;
    }

    /** getRainGradient: it never rains here */
    public float method_8430(float delta) {
        return 0f;
    }
}
