// Stand-in for the game's ItemEntityRenderer (class_916): holds its item renderer; dropped items
// are not drawn here.
package net.minecraft;

public class class_916 {
    protected final class_918 field_4726;

    public class_916(class_918 itemRenderer) {
        this.field_4726 = itemRenderer;
    }
}
