// Stand-in for the game's GlStateManager: texture calls go straight to GL, and its blend factor
// enums carry the GL values.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    public static void _bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    /** SourceFactor */
    public enum class_4535 {
        ZERO(GL11.GL_ZERO), ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        class_4535(int value) {
            this.value = value;
        }
    }

    /** DestFactor */
    public enum class_4534 {
        ZERO(GL11.GL_ZERO), ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        class_4534(int value) {
            this.value = value;
        }
    }
}
