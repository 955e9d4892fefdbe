// Stand-in for the game's BlockState (class_2680): the flat world has only air and one full block.
package net.minecraft;

public class class_2680 {
    static final class_2680 AIR = new class_2680(class_265.EMPTY);
    static final class_2680 SOLID = new class_2680(class_265.FULL);

    private final class_265 shape;

    private class_2680(class_265 shape) {
        this.shape = shape;
    }

    /** getCollisionShape(world, pos) */
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        return shape;
    }

    /** getOutlineShape(world, pos) */
    public class_265 method_26218(class_1937 world, class_2338 pos) {
        return shape;
    }

    /** isAir */
    public boolean method_26215() {
        return this == AIR;
    }
}
