// Stand-in for the game's GeneratorOptions (class_5285): a seed.
package net.minecraft;

import java.util.Random;

public record class_5285(long seed) {
    /** createRandom */
    public static class_5285 method_45541() {
        return new class_5285(new Random().nextLong());
    }
}
