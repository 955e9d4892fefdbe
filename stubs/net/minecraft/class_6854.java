// Stand-in for the game's FogShape (class_6854).
package net.minecraft;

public enum class_6854 {
    field_36350
}
