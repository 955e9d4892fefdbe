// Stand-in for the game's VertexConsumerProvider (class_4597); models are not drawn here.
package net.minecraft;

public interface class_4597 {
}
