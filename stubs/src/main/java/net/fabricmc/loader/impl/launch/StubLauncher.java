/*
 * Stand-in for Fabric loader's launcher (host not available here). `StubLauncher MAIN [ARGS...]`
 * builds a StubClassLoader over the class path, starts Mixin with the "mixins" configs of every
 * fabric.mod.json, calls their "client" entry points in their listed order inside the loader,
 * then runs MAIN there (default: the stand-in client, net.minecraft.client.main.Main) with the
 * remaining ARGS. Tests get the same start through StubTestHook.
 */
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StubLauncher {
    private static final List<JsonObject> MODS = readModDescriptions();
    private static boolean started;

    private StubLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        String mainClass = args.length > 0 ? args[0] : "net.minecraft.client.main.Main";
        StubClassLoader loader = new StubClassLoader(StubLauncher.class.getClassLoader());
        start(loader);
        Method main = Class.forName(mainClass, false, loader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Starts Mixin, then calls the client entry points once inside the loader, as the game does. */
    static synchronized void start(StubClassLoader loader) throws ReflectiveOperationException {
        if (started) {
            return;
        }
        started = true;
        loader.transformer();
        Thread.currentThread().setContextClassLoader(loader);
        for (JsonObject mod : modDescriptions()) {
            for (JsonElement entry : array(mod.getAsJsonObject("entrypoints"), "client")) {
                String name = entry.getAsString();
                System.out.println("[StubLauncher] client entry point " + name + " (" + mod.get("id").getAsString() + ")");
                Object initializer = Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) initializer).onInitializeClient();
            }
        }
    }

    /** Starts Mixin with every listed config and gives its transformer (for StubClassLoader). */
    static IMixinTransformer startMixin() {
        MixinBootstrap.init();
        for (JsonObject mod : modDescriptions()) {
            for (JsonElement config : array(mod, "mixins")) {
                Mixins.addConfiguration(config.getAsString());
                System.out.println("[StubLauncher] mixin config " + config.getAsString() + " (" + mod.get("id").getAsString() + ")");
            }
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
        IMixinTransformer transformer = ((StubMixinService) MixinService.getService()).transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        return transformer;
    }

    /** Every fabric.mod.json on the class path, in class path order. */
    public static List<JsonObject> modDescriptions() {
        return MODS;
    }

    private static List<JsonObject> readModDescriptions() {
        List<JsonObject> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(StubLauncher.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    found.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return List.copyOf(found);
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}
