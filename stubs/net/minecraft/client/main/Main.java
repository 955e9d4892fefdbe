// Stand-in for the game's main and Fabric Loader's launch: boots Mixin, creates the client, calls
// each client entrypoint of fabric.mod.json, fires CLIENT_STARTED, then shows the title screen
// (self-test) or joins the flat world, and runs the client's loop.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.talladex.mixin.OverlayTextureAccessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_1043;
import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_4608;
import net.minecraft.class_757;

import org.spongepowered.asm.launch.MixinBootstrap;

public final class Main {
    private Main() {}

    /** In the game Mixin weaves OverlayTextureAccessor into the overlay texture; here it is written in. */
    private static final class AccessibleOverlayTexture extends class_4608 implements OverlayTextureAccessor {
        @Override
        public class_1043 talladex$texture() {
            return texture;
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "run")).method_1514();
    }

    /** Everything up to the loop: the client is ready for ticks and frames when this returns. */
    public static class_310 start(File runDirectory) throws IOException, ReflectiveOperationException {
        MixinBootstrap.init();
        class_310 client = new class_310(runDirectory);
        client.field_1773 = new class_757(client, new AccessibleOverlayTexture());

        Enumeration<URL> mods = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("client")) continue;
                for (JsonElement e : entrypoints.getAsJsonArray("client"))
                    ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }

        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        if (Boolean.getBoolean("talladex.selftest")) client.method_1507(new class_442());
        else client.joinWorld();
        return client;
    }
}
