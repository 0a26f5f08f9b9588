package net.calmeren.sjdonation.forge;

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
        SJDonation.registerManager(loader.getCommandManagerClass());
        SJDonation.registerManager(loader.getEventManagerClass());
    }
}
