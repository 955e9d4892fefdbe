// Stand-in for the game's IntegratedServerLoader (class_7196): "creating" a world joins the
// client to the flat world, as the integrated server would.
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) {
        this.client = client;
    }

    /** createAndStart(levelName, levelInfo, generatorOptions, dimensionsGetter, parentScreen) */
    public void method_41895(String levelName, class_1940 info, class_5285 options,
                             Function<Object, Object> dimensions, class_437 parent) {
        client.joinWorld();
    }
}
