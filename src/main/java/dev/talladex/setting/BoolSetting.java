package dev.talladex.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** An on/off option. */
public class BoolSetting extends Setting<Boolean> {

    public BoolSetting(String name, boolean def) {
        super(name, def);
    }

    public boolean on() { return value; }

    public void toggle() { value = !value; }

    @Override public JsonElement save() {
        return new JsonPrimitive(value);
    }

    @Override public void load(JsonElement element) {
        // Anything but a JSON boolean leaves the value as it was.
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean())
            value = element.getAsBoolean();
    }
}
