// Stand-in for SJ-Core's CommandManager (the maker's own library, not served): the members its implementers override.
package net.calmeren.sjcore.common.manager;

public interface CommandManager {
    void register();

    void unRegister();

    String MinecraftVersion();

    String MinecraftPlatform();
}
