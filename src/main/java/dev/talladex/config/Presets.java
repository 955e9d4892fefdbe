/*
 * Preset tables filled once in the static initializer: ALL maps each preset name to the module
 * names it enables, and DESCRIPTIONS maps the same names to their text. Both are LinkedHashMaps,
 * so names() and current() follow declaration order: Balanced, PvP, Minimal, Cinematic. apply sets
 * each module's enabled flag to whether its name is in the set. current returns the first preset
 * whose set matches every module's enabled flag.
 */
package dev.talladex.config;

import dev.talladex.module.Module;
import dev.talladex.module.ModuleManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Presets {
    /** Preset name -> module names that should be enabled when it is applied. */
    public static final Map<String, Set<String>> ALL = new LinkedHashMap<>();
    public static final Map<String, String> DESCRIPTIONS = new LinkedHashMap<>();

    static {
        // Module names must equal Module.name exactly. A misspelled name never matches, so that
        // module is left disabled by apply.
        put("Balanced", "Сбалансированный набор на каждый день",
                "Watermark", "TargetHUD", "Keystrokes", "Armor & Potions", "Coords",
                "Crosshair+", "TargetESP", "HitParticles",
                "DamageIndicators", "HitColor", "TotemPopFX", "JumpCircles",
                "BlockOutline", "SmoothZoom", "Freelook 360", "NoHurtCam & LowFire");

        put("PvP", "Максимум информации в бою, минимум отвлечений",
                "Watermark", "TargetHUD", "Keystrokes", "Armor & Potions", "Crosshair+",
                "TargetESP", "SwingAnimations", "HitParticles",
                "DamageIndicators", "HitColor", "TotemPopFX", "NoHurtCam & LowFire",
                "Fullbright", "SmoothZoom", "BlockOutline");

        put("Minimal", "Только самое нужное, чистый экран",
                "Watermark", "Coords", "Crosshair+", "BlockOutline",
                "SmoothZoom", "NoHurtCam & LowFire");

        put("Cinematic", "Атмосфера и эффекты для записи и скриншотов",
                "Watermark", "JumpCircles", "Trail", "ChinaHat", "CustomSky & Fog",
                "ItemPhysics", "SmoothZoom", "Freelook 360", "HitParticles",
                "TotemPopFX", "BlockOutline", "SwingAnimations");
    }

    private static void put(String name, String desc, String... modules) {
        // Set.of rejects duplicates, so a module listed twice in one preset makes class
        // initialization throw.
        ALL.put(name, Set.of(modules));
        DESCRIPTIONS.put(name, desc);
    }

    /**
     * Returns an unmodifiable copy in insertion order, so callers cannot change ALL through it.
     */
    public static List<String> names() { return List.copyOf(ALL.keySet()); }

    public static void apply(String name) {
        Set<String> set = ALL.get(name);
        // An unknown name, such as an unrecognized pendingPreset read from the config, leaves
        // every module unchanged.
        if (set == null) return;
        // Modules outside the set are disabled; apply("Minimal") turns TargetHUD off if it was on.
        for (Module m : ModuleManager.all()) m.setEnabled(set.contains(m.name));
    }

    /** Current preset, or null when the active combination is custom. */
    public static String current() {
        // The labeled continue drops a preset on its first mismatched module. If Minimal's six
        // modules are on and Trail is also on, Minimal fails at Trail, and the result is null
        // unless a later preset matches.
        nextPreset:
        for (Map.Entry<String, Set<String>> e : ALL.entrySet()) {
            for (Module m : ModuleManager.all())
                if (m.isEnabled() != e.getValue().contains(m.name)) continue nextPreset;
            return e.getKey();
        }
        return null;
    }
}
