// Stand-in for the game's PlayerEntity (class_1657): adds the attack cooldown.
package net.minecraft;

public class class_1657 extends class_1309 {
    /** ticks since the last attack; a bare hand recharges in 5 ticks */
    public int lastAttackedTicks = 100;

    public class_1657(class_1937 world, String name) {
        super(world);
        this.name = class_2561.method_43470(name);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        lastAttackedTicks++;
    }

    /** getAttackCooldownProgress */
    public float method_7261(float baseTime) {
        return class_3532.method_15363((lastAttackedTicks + baseTime) / 5f, 0f, 1f);
    }
}
