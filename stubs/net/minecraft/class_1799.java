// Stand-in for the game's ItemStack (class_1799): item, count, damage and glint as plain data.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private final int count;
    public int damage;
    /**
     * Set directly here, whereas the game's stack works out its glint from enchantments and the
     * item.
     */
    public boolean glint;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }

    /** isDamageable */
    public boolean method_7963() {
        return item.maxDamage > 0;
    }

    /** getDamage */
    public int method_7919() {
        return damage;
    }

    /** getMaxDamage */
    public int method_7936() {
        return item.maxDamage;
    }

    /** getCount */
    public int method_7947() {
        return count;
    }

    /** getRarity */
    public class_1814 method_7932() {
        return item.rarity;
    }

    /** hasGlint */
    public boolean method_7958() {
        return glint;
    }
}
