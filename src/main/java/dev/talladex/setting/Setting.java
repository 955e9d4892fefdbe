/*
 * Holds a named value that starts at its default, which reset restores, plus a visibility
 * condition and abstract JSON save and load that each subclass implements for its own value type.
 */
package dev.talladex.setting;

import com.google.gson.JsonElement;

import java.util.function.BooleanSupplier;

public abstract class Setting<T> {

    public final String name;
    protected T value;
    protected final T defaultValue;
    /**
     * Defaults to always visible until visibleWhen replaces the condition.
     */
    private BooleanSupplier visibility = () -> true;

    protected Setting(String name, T def) {
        this.name = name;
        this.value = def;
        this.defaultValue = def;
    }

    public T get() { return value; }

    public void set(T newValue) { this.value = newValue; }

    public void reset() { this.value = defaultValue; }

    /**
     * Returns this cast to the caller's subtype so it can be chained directly after a subclass
     * constructor.
     */
    @SuppressWarnings("unchecked")
    public <S extends Setting<T>> S visibleWhen(BooleanSupplier condition) {
        this.visibility = condition;
        return (S) this;
    }

    public boolean visible() { return visibility.getAsBoolean(); }

    public abstract JsonElement save();

    public abstract void load(JsonElement element);
}
