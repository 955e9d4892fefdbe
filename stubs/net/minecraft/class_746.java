// Stand-in for the game's ClientPlayerEntity (class_746): the local player. WASD walk, space
// jumps and gravity lands it on the flat world's ground.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_1937 world, String name) {
        super(world, name);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_315 o = class_310.method_1551().field_1690;
        float forward = (o.field_1894.method_1434() ? 1 : 0) - (o.field_1881.method_1434() ? 1 : 0);
        float strafe = (o.field_1913.method_1434() ? 1 : 0) - (o.field_1849.method_1434() ? 1 : 0);
        double len = Math.hypot(forward, strafe), speed = len > 0 ? 0.215 / len : 0;
        double sin = Math.sin(Math.toRadians(yaw)), cos = Math.cos(Math.toRadians(yaw));
        double vx = (strafe * cos - forward * sin) * speed, vz = (forward * cos + strafe * sin) * speed;
        double vy = onGround && o.field_1903.method_1434() ? 0.42 : (velocity.field_1351 - 0.08) * 0.98;
        velocity = new class_243(vx, vy, vz);
        x += vx;
        y += vy;
        z += vz;
        // Ground is one fixed height in this stub, unlike the game, where the player collides with
        // the world's blocks.
        double ground = class_1937.GROUND_Y;
        onGround = y <= ground;
        if (onGround) {
            y = ground;
            velocity = new class_243(vx, 0, vz);
        }
    }
}
