package dev.talladex.module;

import dev.talladex.modules.combat.DamageIndicators;
import dev.talladex.modules.combat.HitColor;
import dev.talladex.modules.combat.HitParticles;
import dev.talladex.modules.combat.SwingAnimations;
import dev.talladex.modules.combat.TargetEsp;
import dev.talladex.modules.combat.TotemPopFx;
import dev.talladex.modules.hud.ArmorPotionHud;
import dev.talladex.modules.hud.Coords;
import dev.talladex.modules.hud.CrosshairPlus;
import dev.talladex.modules.hud.Keystrokes;
import dev.talladex.modules.hud.TargetHud;
import dev.talladex.modules.hud.Watermark;
import dev.talladex.modules.world.BlockOutline;
import dev.talladex.modules.world.ChinaHat;
import dev.talladex.modules.world.CustomSky;
import dev.talladex.modules.world.Freelook;
import dev.talladex.modules.world.Fullbright;
import dev.talladex.modules.world.ItemPhysics;
import dev.talladex.modules.world.JumpCircles;
import dev.talladex.modules.world.NoHurtCam;
import dev.talladex.modules.world.SmoothZoom;
import dev.talladex.modules.world.Trail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Owns the single instance of every module. */
public final class ModuleManager {

    private static final List<Module> modules = new ArrayList<>();
    private static final List<HudModule> hudModules = new ArrayList<>();
    private static final Map<Class<?>, Module> byClass = new HashMap<>();

    private static final List<Module> modulesView = Collections.unmodifiableList(modules);
    private static final List<HudModule> hudView = Collections.unmodifiableList(hudModules);

    private ModuleManager() {}

    /** Creates the modules. A second call does nothing. */
    public static void init() {
        if (!modules.isEmpty()) return;
        List<Module> created = new ArrayList<>(List.of(
                new DamageIndicators(), new HitColor(), new HitParticles(),
                new SwingAnimations(), new TargetEsp(), new TotemPopFx(),
                new ArmorPotionHud(), new Coords(), new CrosshairPlus(),
                new Keystrokes(), new TargetHud(), new Watermark(),
                new BlockOutline(), new ChinaHat(), new CustomSky(), new Freelook(),
                new Fullbright(), new ItemPhysics(), new JumpCircles(), new NoHurtCam(),
                new SmoothZoom(), new Trail()));
        // Each constructor sets its own category. The stable sort groups the modules in tab
        // order and keeps the order above within a category.
        created.sort(Comparator.comparing((Module m) -> m.category));
        for (Module m : created) {
            modules.add(m);
            byClass.put(m.getClass(), m);
            if (m instanceof HudModule h) hudModules.add(h);
        }
    }

    /** Every module, a category's modules together, categories in tab order. */
    public static List<Module> all() {
        return modulesView;
    }

    /** The module of that class, or null before {@link #init()}. */
    public static <T extends Module> T get(Class<T> type) {
        return type.cast(byClass.get(type));
    }

    /** The draggable HUD widgets, in the order of {@link #all()}. */
    public static List<HudModule> hud() {
        return hudView;
    }

    public static List<Module> byCategory(Category category) {
        List<Module> out = new ArrayList<>();
        for (Module m : modules) if (m.category == category) out.add(m);
        return out;
    }
}
