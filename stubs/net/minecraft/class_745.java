// Stand-in for the game's OtherClientPlayerEntity (class_745): another player, standing still.
package net.minecraft;

public class class_745 extends class_742 {
    public class_745(class_1937 world, String name) {
        super(world, name);
    }
}
