// Stand-in for the game's EnderPearlEntity (class_1684).
package net.minecraft;

public class class_1684 extends class_1297 {
    public class_1684(class_1937 world) {
        super(world);
        this.width = this.height = 0.25f;
    }
}
