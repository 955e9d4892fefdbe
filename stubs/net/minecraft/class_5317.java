// Stand-in for the game's WorldPresets (class_5317): only the one the self-test names exists,
// and every preset here is the flat world.
package net.minecraft;

public final class class_5317 {
    private class_5317() {}

    /** createDemoOptions(registries) */
    public static Object method_41598(Object registries) {
        return "flat";
    }
}
