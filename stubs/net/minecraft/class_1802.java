// Stand-in for the game's Items (class_1802): the items the mod and the start name.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = new class_1792(0, class_1814.field_8906);
    public static final class_1792 field_8805 = new class_1792(363, class_1814.field_8906);
    public static final class_1792 field_8058 = new class_1792(528, class_1814.field_8906);
}
