// Stand-in for the game's VertexFormats (class_290): the two formats the mod draws with.
package net.minecraft;

public final class class_290 {
    private class_290() {}

    public static final class_293 field_1575 = new class_293(class_293.Element.POSITION, class_293.Element.UV0, class_293.Element.COLOR);
    public static final class_293 field_1576 = new class_293(class_293.Element.POSITION, class_293.Element.COLOR);
}
