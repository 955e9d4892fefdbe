// Stand-in for the game's ItemEntity (class_1542): a dropped stack and its age.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    public int itemAge;

    public class_1542(class_1937 world, class_1799 stack) {
        super(world);
        this.stack = stack;
        this.width = this.height = 0.25f;
    }

    /** getStack */
    public class_1799 method_6983() {
        return stack;
    }

    /** getItemAge */
    public int method_6985() {
        return itemAge;
    }
}
