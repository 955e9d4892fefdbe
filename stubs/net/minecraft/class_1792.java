// Stand-in for the game's Item (class_1792): plain item data.
package net.minecraft;

public class class_1792 {
    final int maxDamage;
    final class_1814 rarity;

    public class_1792(int maxDamage, class_1814 rarity) {
        this.maxDamage = maxDamage;
        this.rarity = rarity;
    }
}
