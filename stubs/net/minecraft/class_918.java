// Stand-in for the game's ItemRenderer (class_918): item models are not drawn here.
package net.minecraft;

public class class_918 {
    private final class_1087 model = new class_1087();

    /** getModel(stack, world, entity, seed) */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        return model;
    }

    /** renderItem(stack, mode, leftHanded, matrices, vertexConsumers, light, overlay, model) */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 ms,
                             class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
    }
}
