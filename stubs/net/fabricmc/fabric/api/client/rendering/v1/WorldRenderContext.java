// Stand-in for Fabric API's WorldRenderContext: what a world render event sees of the frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

public interface WorldRenderContext {
    float tickDelta();

    class_4184 camera();

    /** The view rotation; world positions are drawn relative to the camera. */
    class_4587 matrixStack();

    Matrix4f projectionMatrix();

    /** The targeted block's outline; nothing of it is read here. */
    interface BlockOutlineContext {
    }
}
