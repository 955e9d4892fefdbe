// Stand-in for the game's Hand (class_1268), passed to the attack callback.
package net.minecraft;

public enum class_1268 {
    field_5808
}
