// Stand-in for the game's VertexFormat (class_293) and DrawMode (class_5596): an ordered list of
// elements (Position: 3 floats, UV0: 2 floats, Color: 4 normalized bytes).
package net.minecraft;

import java.util.List;

public class class_293 {
    public enum Element {
        POSITION("Position", 3, 12), UV0("UV0", 2, 8), COLOR("Color", 4, 4);

        public final String name;
        public final int count, bytes;

        Element(String name, int count, int bytes) {
            this.name = name;
            this.count = count;
            this.bytes = bytes;
        }
    }

    final List<Element> elements;
    final int stride;

    class_293(Element... elements) {
        this.elements = List.of(elements);
        int s = 0;
        for (Element e : elements) s += e.bytes;
        this.stride = s;
    }

    public enum class_5596 {
        field_27379, field_27382
    }
}
