// Stand-in for the game's Camera (class_4184): at the focused entity's eyes, or 4 blocks behind
// them in third person.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw, pitch;
    private final Quaternionf rotation = new Quaternionf();

    /** update(area, focusedEntity, thirdPerson, inverseView, tickDelta) */
    public void method_19321(class_1937 area, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickDelta) {
        method_19325(focused.method_36454(), focused.method_36455());
        class_243 p = focused.method_30950(tickDelta);
        pos = new class_243(p.field_1352, p.field_1351 + focused.method_17682() * 0.9, p.field_1350);
        if (thirdPerson) {
            if (inverseView) method_19325(yaw + 180f, -pitch);
            Vector3f look = new Vector3f(0, 0, 1).rotate(rotation);
            pos = new class_243(pos.field_1352 - look.x * 4, pos.field_1351 - look.y * 4, pos.field_1350 - look.z * 4);
        }
    }

    /** setRotation */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
    }

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** getYaw */
    public float method_19330() {
        return yaw;
    }

    /** getPitch */
    public float method_19329() {
        return pitch;
    }

    /** getSubmersionType: the flat world has no fluids */
    public class_5636 method_19334() {
        return class_5636.field_27888;
    }
}
