// Stand-in for the game's Entity (class_1297): position, motion, look and size as plain data.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    /**
     * Ids start at 0 and come from a plain int counter, where the game uses an atomic counter
     * whose first id is 1.
     */
    private static int nextId;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    protected class_2561 name = class_2561.method_43470("Entity");
    public double x, y, z, prevX, prevY, prevZ;
    public class_243 velocity = new class_243(0, 0, 0);
    public float yaw, pitch;
    protected float width = 0.6f, height = 1.8f;
    public boolean onGround, removed, invisible, sneaking;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public void setPos(double x, double y, double z) {
        this.x = prevX = x;
        this.y = prevY = y;
        this.z = prevZ = z;
    }

    /** tick: keeps the last position for interpolation */
    public void method_5773() {
        prevX = x;
        prevY = y;
        prevZ = z;
    }

    /** changeLookDirection: mouse deltas become yaw and pitch */
    public void method_5872(double dx, double dy) {
        yaw += (float) dx * 0.15f;
        pitch = class_3532.method_15363(pitch + (float) dy * 0.15f, -90f, 90f);
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    /** getEyeY */
    public double method_23320() {
        // Always 0.9 of the height here, which is 1.62 for the default 1.8. The game gives each
        // entity type its own eye height, 0.85 of the height by default.
        return y + height * 0.9;
    }

    public float method_17681() { return width; }
    public float method_17682() { return height; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    public class_2561 method_5477() { return name; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public boolean method_24828() { return onGround; }
    public class_243 method_18798() { return velocity; }
    public boolean method_31481() { return removed; }
    public boolean method_5767() { return invisible; }
    public boolean method_18276() { return sneaking; }

    /** isTouchingWater / isSubmergedInWater: the flat world has no water */
    public boolean method_5799() { return false; }
    public boolean method_5869() { return false; }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** distanceTo */
    public float method_5739(class_1297 o) {
        return (float) Math.sqrt(method_5858(o));
    }

    /** squaredDistanceTo */
    public double method_5858(class_1297 o) {
        double dx = o.x - x, dy = o.y - y, dz = o.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getLerpedPos */
    public class_243 method_30950(float delta) {
        return new class_243(prevX + (x - prevX) * delta, prevY + (y - prevY) * delta, prevZ + (z - prevZ) * delta);
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }
}
