// Stand-in for the game's NativeImage (class_1011) and its Format (class_1012): pixels in the
// game's ABGR order, so an int array uploads as RGBA bytes.
package net.minecraft;

public class class_1011 {
    final int width, height;
    final int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setColor(x, y, abgr) */
    public void method_4305(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** getColor(x, y): abgr */
    public int method_4315(int x, int y) {
        return pixels[y * width + x];
    }

    public enum class_1012 {
        field_4997
    }
}
