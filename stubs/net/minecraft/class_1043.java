// Stand-in for the game's NativeImageBackedTexture (class_1043): a GL texture uploaded from its
// image at creation and on upload().
package net.minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class class_1043 {
    private final class_1011 image;
    private final int glId;

    public class_1043(class_1011 image) {
        this.image = image;
        this.glId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        method_4527(false, false);
        method_4524();
    }

    /** setFilter(blur, mipmap) */
    public void method_4527(boolean blur, boolean mipmap) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
        int f = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, f);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, f);
    }

    /** upload */
    public void method_4524() {
        // Each call allocates the texture again and resends the whole image with glTexImage2D. The
        // game's texture allocates its storage once and updates it with glTexSubImage2D.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, image.width, image.height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, image.pixels);
    }

    /** getImage */
    public class_1011 method_4525() {
        return image;
    }

    /** getGlId */
    public int method_4624() {
        return glId;
    }
}
