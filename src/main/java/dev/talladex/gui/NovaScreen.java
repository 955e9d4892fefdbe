package dev.talladex.gui;

import dev.talladex.config.Settings;
import dev.talladex.render.TTFont;
import dev.talladex.util.Anim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Base for the mod's config screens. Attach interaction with
 * {@link #region(float, float, float, float, Object, Press)} (press) and {@link #dragRegion} (drag).
 * Smooth values via {@link #anim}; {@link #pushClip} clips content.
 *
 * <p>All coordinates are in a <b>scaled virtual space</b> ({@code width / scale}). Subclasses draw
 * in that space via the protected {@link #draw} hook, which is called inside the scaled matrix.</p>
 */
public abstract class NovaScreen extends class_437 {
    /**
     * Press receives the raw mouse button; Drag receives coordinates already mapped into virtual
     * space.
     */
    public interface Press { void press(int button); }
    public interface Drag  { void drag(float mx, float my); }

    /**
     * Hit box in virtual space, already trimmed to the clip that was active when it was
     * registered. Exactly one of press or drag is set.
     */
    private record Region(float x, float y, float w, float h, Object key, Press press, Drag drag) {}

    protected final class_437 parent;

    /** Mouse position and screen size in virtual space, set at render. */
    protected float mouseX, mouseY, vw, vh;

    /** Uniform render scale for this screen (== {@link #uiScale()}). Mouse events are mapped into
     *  the virtual space with {@code rawX / scale}. */
    protected float scale = 1f;
    /**
     * Rebuilt every frame by render, so a widget is clickable only if it registered during the
     * last draw. Later entries were drawn on top and win hit tests.
     */
    private final List<Region> regions = new ArrayList<>();
    /**
     * Keyed by caller-supplied objects. Entries are never removed here, so each widget should use
     * a stable key.
     */
    private final Map<Object, Anim.Smooth> anims = new HashMap<>();
    private Drag activeDrag;
    /**
     * Each entry is {left, top, right, bottom} in virtual space: the intersection of every
     * enclosing clip.
     */
    private final ArrayList<float[]> clipStack = new ArrayList<>();

    /**
     * Together these detect a double click: the same non-null key hit again within 300 ms.
     */
    private long lastClickTime;
    private Object lastClickKey;
    /** True for the duration of a mousePressed call if this is a double click. Read by widgets. */
    protected boolean doubleClicked;

    protected NovaScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;
    }

    @Override public boolean method_25421() { return false; }
    // no default background
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    /** GUI scale used to render + hit-test this screen. Subclasses may override it. */
    protected float uiScale() { return 1f; }

    @Override
    public final void method_25394(class_332 ctx, int mx, int my, float delta) {
        // without a world, let the previous screen show behind us
        if (parent != null && field_22787 != null && field_22787.field_1687 == null) parent.method_25394(ctx, -1, -1, delta);
        ctx.method_51452();

        // Example: width 960 at scale 1.5 gives vw 640, and a mouse at x 300 maps to 200.
        scale = uiScale();
        vw = field_22789 / scale;
        vh = field_22790 / scale;
        mouseX = mx / scale;
        mouseY = my / scale;
        // Regions and clips are per frame. Widgets register them again during draw.
        regions.clear();
        clipStack.clear();

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(scale, scale, 1f);
        TTFont.renderScale = scale;

        // The finally block resets the font scale and pops the matrix even if draw throws, so the
        // matrix stack stays balanced.
        try {
            draw(ctx, delta);
            ctx.method_51452();
        } finally {
            TTFont.renderScale = 1f;
            ctx.method_51448().method_22909();
        }
    }

    /** Render the actual UI in virtual space (0..{@link #vw} by 0..{@link #vh});
     *  {@link #mouseX}/{@link #mouseY} are already mapped into it. */
    protected abstract void draw(class_332 ctx, float delta);

    // ---- anim ----
    protected float anim(Object key, float target, float speed) {
        // Speed and the animation setting are read on every call, so closing can run at its own
        // rate. A new entry starts at target, so it does not animate in, except "open", which
        // starts at 0 so the screen fades in.
        Anim.Smooth s = anims.computeIfAbsent(key, k -> new Anim.Smooth(speed, "open".equals(k) ? 0 : target));
        s.target = target;
        return s.value = Anim.approach(s.value, target, speed * Settings.anim());
    }
    protected float animValue(Object key, float fallback) {
        // Returns fallback until anim has been called for this key at least once.
        Anim.Smooth s = anims.get(key); return s == null ? fallback : s.value;
    }

    /** Force a key's smooth value and target so the widget snaps instead of animating. */
    protected void snapAnim(Object key, float v) {
        Anim.Smooth s = anims.get(key);
        // Does nothing for a key that has never been animated.
        if (s != null) { s.value = v; s.target = v; }
    }

    // ---- clipping ----
    protected void pushClip(class_332 ctx, float x, float y, float w, float h) {
        float[] c = { x, y, x + w, y + h };
        if (!clipStack.isEmpty()) {
            float[] p = clipStack.get(clipStack.size() - 1);
            // A nested clip shrinks to the overlap with its parent, so a child can never widen the
            // hit area.
            c = new float[] { Math.max(c[0], p[0]), Math.max(c[1], p[1]), Math.min(c[2], p[2]), Math.min(c[3], p[3]) };
        }
        clipStack.add(c);
        // the scissor takes real pixels, so convert out of virtual space
        ctx.method_44379((int) Math.floor(x * scale), (int) Math.floor(y * scale),
                (int) Math.ceil((x + w) * scale), (int) Math.ceil((y + h) * scale));
    }
    protected void popClip(class_332 ctx) {
        // Must pair with pushClip. Popping an empty list throws.
        clipStack.remove(clipStack.size() - 1); ctx.method_44380();
    }

    private boolean inClip(float px, float py) {
        if (clipStack.isEmpty()) return true;
        float[] c = clipStack.get(clipStack.size() - 1);
        // Right and bottom edges are exclusive, matching the region hit tests.
        return px >= c[0] && py >= c[1] && px < c[2] && py < c[3];
    }

    // ---- hit-test ----
    protected boolean hovered(float x, float y, float w, float h) {
        // while a drag is active, nothing is reported as hovered
        if (activeDrag != null) return false;
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h && inClip(mouseX, mouseY);
    }

    /**
     * The region is trimmed to the current clip. One lying wholly outside is dropped, so it cannot
     * be clicked through the clipped area.
     */
    protected void region(float x, float y, float w, float h, Object key, Press press) {
        if (!clipStack.isEmpty()) {
            float[] c = clipStack.get(clipStack.size() - 1);
            float nx = Math.max(x, c[0]), ny = Math.max(y, c[1]);
            w = Math.min(x + w, c[2]) - nx; h = Math.min(y + h, c[3]) - ny; x = nx; y = ny;
            if (w <= 0 || h <= 0) return;
        }
        regions.add(new Region(x, y, w, h, key, press, null));
    }
    protected void dragRegion(float x, float y, float w, float h, Object key, Drag drag) {
        if (!clipStack.isEmpty()) {
            float[] c = clipStack.get(clipStack.size() - 1);
            float nx = Math.max(x, c[0]), ny = Math.max(y, c[1]);
            w = Math.min(x + w, c[2]) - nx; h = Math.min(y + h, c[3]) - ny; x = nx; y = ny;
            if (w <= 0 || h <= 0) return;
        }
        regions.add(new Region(x, y, w, h, key, null, drag));
    }

    protected boolean dragging() { return activeDrag != null; }


    /** Called for a click that hit no region. */
    protected void clickedNothing(float mx, float my, int button) { }

    /** Called at the start of every click before regions are tested. Return true to
     *  consume the click (short-circuits region hit-testing). */
    protected boolean preClick(float mx, float my, int button) { return false; }

    /** Called at the start of every drag event before region drags fire. Return true to
     *  consume the drag. */
    protected boolean preDrag(float mx, float my) { return false; }

    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        // Uses the scale from the last render, so events map into the same space the regions were
        // registered in.
        double mx = rawX / scale, my = rawY / scale;
        if (preClick((float) mx, (float) my, button)) return true;
        // Walks backwards so the most recently drawn region, the one on top, gets the click.
        for (int i = regions.size() - 1; i >= 0; i--) {
            Region r = regions.get(i);
            if (mx >= r.x && my >= r.y && mx < r.x + r.w && my < r.y + r.h) {
                long now = System.currentTimeMillis();
                doubleClicked = r.key != null && r.key.equals(lastClickKey) && now - lastClickTime < 300;
                lastClickTime = now; lastClickKey = r.key;
                // A drag region starts only on button 0 and fires once at the press point. Other
                // buttons on a drag region fire nothing but are still consumed.
                if (r.drag != null && button == 0) { activeDrag = r.drag; activeDrag.drag((float) mx, (float) my); }
                else if (r.press != null) r.press.press(button);
                return true;
            }
        }
        clickedNothing((float) mx, (float) my, button);
        // Every click is consumed, hit or not.
        return true;
    }

    @Override
    public boolean method_25403(double rawX, double rawY, int button, double dx, double dy) {
        double mx = rawX / scale, my = rawY / scale;
        if (preDrag((float) mx, (float) my)) return true;
        // With no active drag, the event is left for vanilla handling.
        if (activeDrag != null) { activeDrag.drag((float) mx, (float) my); return true; }
        return false;
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // onRelease runs on every release, before any drag ends.
        onRelease();
        if (activeDrag != null) { activeDrag = null; onDragEnd(); return true; }
        return false;
    }

    /** Called when a mouse button is released. Subclasses can reset transient press state here. */
    protected void onRelease() { }

    /** Called after a drag ends (button released). No-op by default. */
    protected void onDragEnd() { }
}
