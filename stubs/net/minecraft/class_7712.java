// Stand-in for the game's DataConfiguration (class_7712).
package net.minecraft;

public final class class_7712 {
    public static final class_7712 field_40260 = new class_7712();

    private class_7712() {}
}
