package dev.talladex.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

/** One choice among fixed, named modes. */
public class ModeSetting extends Setting<String> {

    public final List<String> modes;

    public ModeSetting(String name, String def, String... modes) {
        super(name, def);
        this.modes = List.of(modes);
    }

    public boolean is(String mode) { return value.equals(mode); }

    public int index() { return modes.indexOf(value); }

    /** A value that is not one of the modes is ignored. */
    @Override public void set(String newValue) {
        // List.of's contains throws on null, hence the null check.
        if (newValue != null && modes.contains(newValue)) value = newValue;
    }

    @Override public JsonElement save() {
        return new JsonPrimitive(value);
    }

    @Override public void load(JsonElement element) {
        // Anything but a JSON string leaves the value as it was.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
            set(element.getAsString());
    }
}
