// Stand-in for the game's WorldBorder (class_2784), set at the game's default size.
package net.minecraft;

public class class_2784 {
    private static final double HALF = 2.9999984E7;

    /** contains(BlockPos) */
    public boolean method_11952(class_2338 pos) {
        return Math.abs(pos.x + 0.5) < HALF && Math.abs(pos.z + 0.5) < HALF;
    }
}
