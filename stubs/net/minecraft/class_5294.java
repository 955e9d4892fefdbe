// Stand-in for the game's DimensionEffects (class_5294) with its SkyType (class_5401).
package net.minecraft;

public class class_5294 {
    private final class_5401 skyType;

    public class_5294(class_5401 skyType) {
        this.skyType = skyType;
    }

    /** getSkyType */
    public class_5401 method_29992() {
        return skyType;
    }

    public enum class_5401 {
        field_25639, field_25640
    }
}
