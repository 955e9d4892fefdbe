/*
 * Mutable state for one particle, advanced and drawn by ParticleSystem: position, velocity,
 * lifetime, physics constants and render flags. progress() is age over life, capped at 1.
 */
package dev.talladex.fx;

import net.minecraft.class_2960;

public final class Particle {

    public double x, y, z, vx, vy, vz;
    public float size, age, life;
    public float rot, rotSpeed;
    public float gravity = 9.8f;
    public float drag = 1.6f;
    public float bounce = 0.45f;
    public int color;
    public class_2960 texture;
    public boolean additive = true;
    public boolean collide = true;
    public boolean shrink = true;
    public boolean stretch;

    public float progress() {
        return Math.min(1f, age / life);
    }
}
