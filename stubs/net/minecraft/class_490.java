// Stand-in for the game's InventoryScreen (class_490): entity models are not drawn here.
package net.minecraft;

public final class class_490 {
    private class_490() {}

    /** drawEntity */
    public static void method_2486(class_332 ctx, int x1, int y1, int x2, int y2, int size, float f,
                                   float mouseX, float mouseY, class_1309 entity) {
    }
}
