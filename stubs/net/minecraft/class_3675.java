// Stand-in for the game's InputUtil (class_3675), holding only its key Type (class_307).
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public enum class_307 {
        field_1668, field_1672
    }
}
