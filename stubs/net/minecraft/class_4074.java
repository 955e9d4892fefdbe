// Stand-in for the game's StatusEffectSpriteManager (class_4074); sprites are not drawn here.
package net.minecraft;

public class class_4074 {
    private final class_1058 sprite = new class_1058();

    /** getSprite(StatusEffect) */
    public class_1058 method_18663(class_1291 effect) {
        return sprite;
    }
}
