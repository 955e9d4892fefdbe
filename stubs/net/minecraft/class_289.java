// Stand-in for the game's Tessellator (class_289): holds the one shared BufferBuilder.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    private final class_287 buffer = new class_287();

    /** getInstance */
    public static class_289 method_1348() {
        return INSTANCE;
    }

    /** getBuffer */
    public class_287 method_1349() {
        return buffer;
    }
}
