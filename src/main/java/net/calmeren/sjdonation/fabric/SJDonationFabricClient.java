package net.calmeren.sjdonation.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.multiloader.SJFabricLoader;

/**
 * The Fabric start: picks the SJFabricLoader constant of the game version and registers its command
 * and listener classes, each on its own, so that one failing to load leaves the other registered.
 */
public class SJDonationFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        String version = FabricLoader.getInstance().getModContainer("minecraft")
                .map(minecraft -> minecraft.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        SJFabricLoader adapters;
        try {
            adapters = SJFabricLoader.valueOf("v" + version.replace('.', '_'));
        } catch (IllegalArgumentException e) {
            SJDonation.getLogger().warn("No Fabric adapters for Minecraft " + version + ": nothing registered");
            return;
        }
        SJDonation.registerManager(adapters.getCommandManagerClass());
        SJDonation.registerManager(adapters.getEventManagerClass());
    }
}
