// Stand-in for the game's StatusEffects (class_1294): the effects the mod names.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    public static final class_1291 field_5904 = new class_1291(0x33EBFF);
    public static final class_1291 field_5910 = new class_1291(0xFFC700);
}
