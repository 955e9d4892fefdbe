// Stand-in for the game's OverlayTexture (class_4608): the 16x16 texture that tints hurt
// entities, its top half red and translucent, the bottom half white.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;

    protected final class_1043 texture;

    public class_4608() {
        class_1011 img = new class_1011(class_1011.class_1012.field_4997, 16, 16, false);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) img.method_4305(x, y, y < 8 ? 0xB20000FF : 0xFFFFFFFF);
        texture = new class_1043(img);
    }
}
