// Stand-in for Bukkit's BukkitScheduler: runs a plugin's task on the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Queues the task for the main thread's next turn. */
    void runTask(Plugin plugin, Runnable task);
}
