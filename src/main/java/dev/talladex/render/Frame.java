package dev.talladex.render;

/**
 * The frame counter. {@code TallaDex.onFrameStart} advances it once per rendered frame, so work
 * that must happen at most once a frame (the UI blur) can tell whether it already ran.
 */
public final class Frame {
    private Frame() {}

    private static long count;

    /** Starts a new frame. */
    public static void next() { count++; }

    /** The number of frames started so far. */
    public static long count() { return count; }
}
