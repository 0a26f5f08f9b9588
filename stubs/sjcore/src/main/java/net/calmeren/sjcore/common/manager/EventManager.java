// Stand-in for SJ-Core's EventManager (the maker's own library, not served): the members its implementers override.
package net.calmeren.sjcore.common.manager;

public interface EventManager {
    void register();

    void unRegister();

    String MinecraftVersion();

    String MinecraftPlatform();
}
