// Stand-in for the game's Framebuffer (class_276): a GL framebuffer with a colour texture and a
// depth texture; the main one is shown in the window each frame.
package net.minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public class class_276 {
    public final int field_1482, field_1481;
    public final int field_1476;
    private final int colorTexture, depthTexture;

    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        colorTexture = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        depthTexture = texture(GL14.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
        field_1476 = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTexture, 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
    }

    private int texture(int internal, int format, int type) {
        int t = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, t);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, field_1482, field_1481, 0, format, type, (java.nio.ByteBuffer) null);
        return t;
    }

    /** beginWrite(setViewport) */
    public void method_1235(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
        if (setViewport) GL11.glViewport(0, 0, field_1482, field_1481);
    }

    /** getDepthAttachment */
    public int method_30278() {
        return depthTexture;
    }

    /** draw(width, height): shows the framebuffer in the window */
    public void method_1237(int width, int height) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, field_1476);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GL30.glBlitFramebuffer(0, 0, field_1482, field_1481, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_1476);
    }
}
