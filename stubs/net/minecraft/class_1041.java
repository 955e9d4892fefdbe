// Stand-in for the game's Window (class_1041): a GLFW window with an OpenGL 3.2 core context,
// 1280x720 at GUI scale 2.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class class_1041 {
    private final long handle;
    /**
     * Read once at creation and never updated, unlike the game's Window, which follows resizes.
     * The window is made non-resizable to match.
     */
    private final int framebufferWidth, framebufferHeight;
    /**
     * Fixed at 2 here, where the game works the scale out from the GUI scale option and the
     * framebuffer size. So a 1280x720 framebuffer always scales to 640x360.
     */
    private final double scaleFactor = 2;

    public class_1041(int width, int height, String title) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0, 0);
        if (handle == 0) throw new IllegalStateException("no OpenGL 3.2 window");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        framebufferWidth = w[0];
        framebufferHeight = h[0];
    }

    /** getScaledWidth */
    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / scaleFactor);
    }

    /** getScaledHeight */
    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / scaleFactor);
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return framebufferHeight;
    }

    /** getHandle */
    public long method_4490() {
        return handle;
    }
}
