// Stand-in for the game's Formatting (class_124): the colours the rarities use.
package net.minecraft;

public enum class_124 {
    field_1068(0xFFFFFF), field_1054(0xFFFF55), field_1075(0x55FFFF), field_1076(0xFF55FF);

    private final Integer color;

    class_124(Integer color) {
        this.color = color;
    }

    /** getColorValue */
    public Integer method_532() {
        return color;
    }
}
