/*
 * Stand-in for Fabric loader's FabricLoader (host not available here): only the members macecore
 * calls. The loaded mods are the built-in ones (java, minecraft, fabricloader) and one per
 * fabric.mod.json on the class path; the config dir is ./config unless -Dfabric.configDir names
 * another (the tests point it into target/).
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.fabricmc.loader.impl.launch.StubLauncher;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private List<ModContainer> mods;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "config")).toAbsolutePath();
    }

    public synchronized Collection<ModContainer> getAllMods() {
        if (mods == null) {
            List<ModContainer> all = new ArrayList<>();
            for (String id : List.of("java", "minecraft", "fabricloader")) {
                all.add(new ModContainer(new ModMetadata(id)));
            }
            for (JsonObject mod : StubLauncher.modDescriptions()) {
                all.add(new ModContainer(new ModMetadata(mod.get("id").getAsString())));
            }
            mods = List.copyOf(all);
        }
        return mods;
    }

    public boolean isModLoaded(String id) {
        return getAllMods().stream().anyMatch(mod -> mod.getMetadata().getId().equals(id));
    }
}
