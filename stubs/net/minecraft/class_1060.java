// Stand-in for the game's TextureManager (class_1060): textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    /** registerTexture */
    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
    }

    /** getTexture: null for an id never registered */
    public class_1043 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
