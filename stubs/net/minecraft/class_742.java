// Stand-in for the game's AbstractClientPlayerEntity (class_742): a player on the client.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    private static final class_2960 DEFAULT_SKIN = new class_2960("minecraft", "textures/entity/player/wide/steve.png");

    protected class_742(class_1937 world, String name) {
        super(world, name);
    }

    /** getSkinTexture: every player wears the default skin here */
    public class_2960 method_3117() {
        return DEFAULT_SKIN;
    }
}
