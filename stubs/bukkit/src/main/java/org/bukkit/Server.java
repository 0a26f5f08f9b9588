// Stand-in for Bukkit's Server: the members the plugins and the stand-in server call.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    /** The online player of exactly this name, or null. */
    Player getPlayerExact(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /** True on the server's main thread. */
    boolean isPrimaryThread();

    Logger getLogger();
}
