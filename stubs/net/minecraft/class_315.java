// Stand-in for the game's GameOptions (class_315): the key bindings and options the mod reads.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final String MOVEMENT = "key.categories.movement", GAMEPLAY = "key.categories.gameplay";

    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final class_304 field_1913 = key("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final class_304 field_1881 = key("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final class_304 field_1849 = key("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);

    public boolean field_1842;
    public boolean field_1914;
    public boolean field_1837 = true;
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Double> gamma = new class_7172<>(0.5);

    private static class_304 key(String name, int code, String category) {
        return new class_304(name, class_3675.class_307.field_1668, code, category);
    }

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** setPerspective */
    public void method_31043(class_5498 p) {
        perspective = p;
    }

    /** getGamma */
    public class_7172<Double> method_42473() {
        return gamma;
    }
}
