// Stand-in for the game's DrawContext (class_332): the matrix stack and a GL scissor stack in GUI
// coordinates. Items and sprites are not drawn here.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.lwjgl.opengl.GL11;

public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** draw: flushes batched drawing; everything is drawn at once here */
    public void method_51452() {
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** drawItem: item models are not drawn here */
    public void method_51427(class_1799 stack, int x, int y) {
    }

    /** drawSprite: sprites are not drawn here */
    public void method_25298(int x, int y, int z, int width, int height, class_1058 sprite) {
    }

    /** enableScissor(x1, y1, x2, y2): intersected with the enclosing scissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] p = scissors.peek();
        if (p != null) r = new int[]{Math.max(x1, p[0]), Math.max(y1, p[1]), Math.min(x2, p[2]), Math.min(y2, p[3])};
        scissors.push(r);
        apply();
    }

    /** disableScissor */
    public void method_44380() {
        scissors.pop();
        apply();
    }

    private void apply() {
        int[] r = scissors.peek();
        if (r == null) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            return;
        }
        class_1041 w = client.method_22683();
        double s = w.method_4495();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor((int) (r[0] * s), (int) (w.method_4506() - r[3] * s),
                (int) Math.max(0, (r[2] - r[0]) * s), (int) Math.max(0, (r[3] - r[1]) * s));
    }
}
