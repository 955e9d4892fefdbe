// Stand-in for the game's VoxelShape (class_265): here empty or one box in block coordinates.
package net.minecraft;

public class class_265 {
    static final class_265 EMPTY = new class_265(null);
    static final class_265 FULL = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private final class_238 box;

    private class_265(class_238 box) {
        this.box = box;
    }

    /** isEmpty */
    public boolean method_1110() {
        return box == null;
    }

    /** getMax(Axis) */
    public double method_1105(class_2350.class_2351 axis) {
        return switch (axis) {
            case field_11048 -> box.field_1320;
            case field_11052 -> box.field_1325;
            case field_11051 -> box.field_1324;
        };
    }

    /** getBoundingBox */
    public class_238 method_1107() {
        return box;
    }
}
