package net.calmeren.sjdonation.forge;

import net.calmeren.sjcore.common.manager.CommandManager;
import net.calmeren.sjcore.common.manager.EventManager;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.multiloader.SJForgeLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.versions.mcp.MCPVersion;

/**
 * The start on Forge: picks the SJForgeLoader constant of the game version and creates and
 * registers its command and listener classes, each on its own, so that one failing to load does
 * not keep the other from registering.
 */
@Mod(SJDonationForge.MOD_ID)
public class SJDonationForge {
    public static final String MOD_ID = "sjdonation";

    public SJDonationForge() {
        String version = MCPVersion.getMCVersion();
        SJForgeLoader loader;
        try {
            loader = SJForgeLoader.valueOf("v" + String.valueOf(version).replace('.', '_'));
        } catch (IllegalArgumentException e) {
            SJDonation.getLogger().error("no Forge adapter for Minecraft " + version);
            return;
        }
        register(loader.getCommandManagerClass());
        register(loader.getEventManagerClass());
    }

    private static void register(String className) {
        try {
            Object manager = Class.forName(className).getConstructor().newInstance();
            if (manager instanceof CommandManager command) {
                command.register();
            } else {
                ((EventManager) manager).register();
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            SJDonation.getLogger().error("could not register " + className + ": " + e, e);
        }
    }
}
