// Stand-in for Fabric's FabricLoader: the loaded mods, of which "minecraft" carries the game version.
package net.fabricmc.loader.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** The host's part: a mod is loaded, e.g. the game "minecraft" at its version. */
    public void addMod(String id, String version) {
        ModMetadata metadata = () -> () -> version;
        mods.put(id, () -> metadata);
    }
}
