// Stand-in for Forge's MCPVersion: the game version, which Forge's launcher gets as --fml.mcVersion (here the system property fml.mcVersion).
package net.minecraftforge.versions.mcp;

public class MCPVersion {
    public static String getMCVersion() {
        return System.getProperty("fml.mcVersion");
    }
}
