package dev.talladex.module;

/** Module groups. The click GUI has one tab per category, in this order. */
public enum Category {
    COMBAT("Combat"),
    VISUALS("Visuals"),
    HUD("HUD"),
    WORLD("World");

    /** Name shown in the GUI. */
    public final String title;

    Category(String title) {
        this.title = title;
    }
}
