// Stand-in for the game's PersistentProjectileEntity (class_1665): an arrow.
package net.minecraft;

public class class_1665 extends class_1297 {
    public class_1665(class_1937 world) {
        super(world);
        this.width = this.height = 0.5f;
    }
}
