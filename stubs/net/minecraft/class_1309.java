// Stand-in for the game's LivingEntity (class_1309): health, hurt time, equipment and effects.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public float health = 20f, maxHealth = 20f, absorption;
    public int field_6235;
    public int armor;
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1937 world) {
        super(world);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        effects.values().removeIf(e -> e.duration > 0 && --e.duration == 0);
    }

    /** what the server does to an entity hit by an attack */
    public void damage(float amount) {
        // Takes the full amount off health. It ignores the armor and absorption that the game's
        // damage handling applies first.
        health = Math.max(0f, health - amount);
        field_6235 = 10;
    }

    @Override
    public boolean method_5805() {
        return !removed && health > 0f;
    }

    public float method_6032() { return health; }
    public float method_6063() { return maxHealth; }
    public float method_6067() { return absorption; }
    public int method_6096() { return armor; }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** hasStatusEffect */
    public boolean method_6059(class_1291 effect) {
        return effects.containsKey(effect);
    }
}
