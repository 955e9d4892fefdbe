package dev.talladex.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Locale;

/** A number on a slider. The value stays within min..max, on a grid of {@code step} counted
 *  from min. */
public class NumberSetting extends Setting<Double> {

    public final double min, max, step;
    /** Unit shown after the value, e.g. "%"; empty when there is none. */
    public final String suffix;
    private final String format;

    public NumberSetting(String name, double def, double min, double max, double step, String suffix) {
        super(name, def);
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
        // As many decimals as the step has: 1 shows "3", 0.5 "2.5", 0.05 "1.10".
        int decimals = Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale());
        this.format = "%." + decimals + "f";
    }

    public NumberSetting(String name, double def, double min, double max, double step) {
        this(name, def, min, max, step, "");
    }

    public float f() { return value.floatValue(); }

    public int i() { return (int) Math.round(value); }

    /** Where the value sits between min and max, 0..1. */
    public double fraction() { return (value - min) / (max - min); }

    /** The value at the step's precision, plus the suffix. */
    public String display() {
        return String.format(Locale.ROOT, format, value) + suffix;
    }

    /** Clamps to min..max and snaps to the nearest step. */
    @Override public void set(Double newValue) {
        double clamped = Math.max(min, Math.min(max, newValue));
        long steps = Math.round((clamped - min) / step);
        // Summed in decimal, so min + steps * step carries no float error: 0.2 + 18 * 0.05 gives
        // 1.1, not 1.1000000000000003.
        value = BigDecimal.valueOf(min)
                .add(BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(steps)))
                .doubleValue();
    }

    @Override public JsonElement save() {
        return new JsonPrimitive(value);
    }

    @Override public void load(JsonElement element) {
        // Anything but a JSON number leaves the value as it was.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber())
            set(element.getAsDouble());
    }
}
