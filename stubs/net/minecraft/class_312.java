// Stand-in for the game's Mouse (class_312): GLFW mouse input goes to the open screen in
// GUI-scaled coordinates, or with no screen to the attack/use bindings and the player's look.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    /** cursor position in GUI-scaled coordinates */
    double x, y;
    private double rawX, rawY;
    private boolean hasPos;
    private int activeButton = -1;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** onMouseButton */
    public void method_1601(long window, int button, int action, int mods) {
        boolean press = action == GLFW.GLFW_PRESS;
        class_437 screen = client.field_1755;
        if (screen != null) {
            activeButton = press ? button : -1;
            if (press) screen.method_25402(x, y, button);
            else screen.method_25406(x, y, button);
            return;
        }
        class_304.method_1416(class_3675.class_307.field_1672, button, press);
        if (press) class_304.method_1420(class_3675.class_307.field_1672, button);
    }

    /** onCursorPos */
    public void method_1600(long window, double px, double py) {
        double dx = hasPos ? px - rawX : 0, dy = hasPos ? py - rawY : 0;
        rawX = px;
        rawY = py;
        hasPos = true;
        class_1041 w = client.method_22683();
        double s = (double) w.method_4486() / w.method_4489();
        x = px * s;
        y = py * s;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (activeButton != -1) screen.method_25403(x, y, activeButton, dx * s, dy * s);
        } else if (client.field_1724 != null) {
            client.field_1724.method_5872(dx, dy);
        }
    }

    /** onMouseScroll */
    public void method_1598(long window, double horizontal, double vertical) {
        if (client.field_1755 != null) client.field_1755.method_25401(x, y, horizontal, vertical);
    }
}
