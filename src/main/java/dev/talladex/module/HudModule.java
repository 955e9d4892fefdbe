package dev.talladex.module;

import net.minecraft.class_332;

/**
 * HUD-виджет: позиция хранится в долях экрана, виджет можно перетаскивать.
 * Размер (width/height) используется для клампа позиции.
 */
public abstract class HudModule extends Module {

    /** Позиция в долях экрана (-1 = автоматическая позиция). */
    public float fx, fy;

    public final float defaultFx, defaultFy;

    /** Размер виджета в экранных пикселях — нужен для клампа позиции. */
    public float width = 64, height = 24;

    protected HudModule(String name, String description) {
        super(name, description, Category.HUD);
        // -1, -1 = виджет выбирает позицию сам (см. autoX/autoY)
        this.defaultFx = -1;
        this.fx = defaultFx;
        this.defaultFy = -1;
        this.fy = defaultFy;
    }

    public void resetPos() {
        fx = defaultFx;
        fy = defaultFy;
    }

    protected static float sw() {
        return mc.method_22683().method_4486();
    }

    protected static float sh() {
        return mc.method_22683().method_4502();
    }

    /** Автоматическая позиция (до ручного перетаскивания). */
    protected abstract float autoX();

    protected abstract float autoY();

    /**
     * A negative value on either axis sends both x() and y() to autoX()/autoY(), so a widget is
     * never auto on one axis and manual on the other.
     */
    public boolean auto() {
        return fx < 0 || fy < 0;
    }

    public float x() {
        float raw = auto() ? autoX() : fx * sw();
        // The clamp keeps the whole widget on screen, and y() does the same with height. Example:
        // sw()=400, width=64, fx=0.95 gives raw 380, clamped to 336. If width exceeds sw(), the
        // upper bound goes negative and x is pinned to 0.
        return Math.max(0, Math.min(raw, sw() - width));
    }

    public float y() {
        float raw = auto() ? autoY() : fy * sh();
        return Math.max(0, Math.min(raw, sh() - height));
    }

    /**
     * Pixels are stored as fractions, so the widget keeps its relative place when the screen size
     * changes: px=200 on a 400-wide screen stores 0.5. There is no clamp here, so a negative px or
     * py puts the widget back into auto position.
     */
    public void setPos(float px, float py) {
        this.fx = px / mc.method_22683().method_4486();
        this.fy = py / mc.method_22683().method_4502();
    }

    /** Можно ли перетаскивать виджет. */
    public boolean draggable() {
        return true;
    }

    @Override
    public final void onHud(class_332 ctx, float tickDelta) {
        if (mc.field_1690.field_1842) return;
        render(ctx, x(), y(), tickDelta, false);
    }

    /** Рисует в (x, y); {@code preview} — режим предпросмотра. */
    public abstract void render(class_332 ctx, float x, float y, float tickDelta, boolean preview);
}
