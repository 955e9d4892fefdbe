// Stand-in for the game's BakedModel (class_1087) with its ModelTransformation (class_809) and
// Transformation (class_804): a flat generated item model with the game's ground pose.
package net.minecraft;

import org.joml.Vector3f;

public class class_1087 {
    private final class_809 transformation = new class_809();

    /** hasDepth */
    public boolean method_4712() {
        return false;
    }

    /** getTransformation */
    public class_809 method_4709() {
        return transformation;
    }

    public static class class_809 {
        public final class_804 field_4303 = new class_804(new Vector3f(0, 0.125f, 0), new Vector3f(0.5f, 0.5f, 0.5f));
    }

    public static class class_804 {
        public final Vector3f field_4286, field_4285;

        class_804(Vector3f translation, Vector3f scale) {
            field_4286 = translation;
            field_4285 = scale;
        }
    }
}
