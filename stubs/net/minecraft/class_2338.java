// Stand-in for the game's BlockPos (class_2338) and its Mutable (class_2339).
package net.minecraft;

public class class_2338 {
    protected int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getY */
    public int method_10264() {
        return y;
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        /** set(double, double, double): the block holding the point */
        public class_2339 method_10102(double px, double py, double pz) {
            x = (int) Math.floor(px);
            y = (int) Math.floor(py);
            z = (int) Math.floor(pz);
            return this;
        }
    }
}
