// Stand-in for the game's ScreenshotRecorder (class_318): writes a framebuffer to a PNG in
// <game dir>/screenshots.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class class_318 {
    private class_318() {}

    /** saveScreenshot(gameDirectory, fileName, framebuffer, messageReceiver) */
    public static void method_22690(File gameDirectory, String fileName, class_276 fb, Consumer<class_2561> receiver) {
        int w = fb.field_1482, h = fb.field_1481;
        ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fb.field_1476);
        GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = ((h - 1 - y) * w + x) * 4;
                img.setRGB(x, y, (buf.get(i) & 255) << 16 | (buf.get(i + 1) & 255) << 8 | buf.get(i + 2) & 255);
            }
        File dir = new File(gameDirectory, "screenshots");
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            ImageIO.write(img, "png", file);
            receiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            receiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
