// Stand-in for the game's SimpleOption (class_7172): one option value.
package net.minecraft;

public class class_7172<T> {
    T field_37868;

    public class_7172(T value) {
        this.field_37868 = value;
    }
}
