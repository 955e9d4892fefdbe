// Stand-in for the game's KeyBinding (class_304): a bound key with its pressed state and the
// count of presses not yet consumed. Every binding made is known to the input dispatch.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey, category;
    private final class_3675.class_307 type;
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** onKeyPressed: counts one press for every binding of the key */
    public static void method_1420(class_3675.class_307 type, int code) {
        for (class_304 k : ALL) if (k.type == type && k.code == code) k.timesPressed++;
    }

    /** setKeyPressed */
    public static void method_1416(class_3675.class_307 type, int code, boolean pressed) {
        for (class_304 k : ALL) if (k.type == type && k.code == code) k.pressed = pressed;
    }

    /** unpressAll */
    public static void method_1437() {
        for (class_304 k : ALL) k.pressed = false;
    }

    /** wasPressed: consumes one counted press */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** matchesKey(keyCode, scanCode) */
    public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 && code == keyCode;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** getCategory */
    public String method_1423() {
        return category;
    }
}
