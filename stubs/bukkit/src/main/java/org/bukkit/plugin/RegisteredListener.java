// Stand-in for Bukkit's RegisteredListener: a listener with its executor, priority and plugin.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final EventExecutor executor;
    private final EventPriority priority;
    private final Plugin plugin;

    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin) {
        this.listener = listener;
        this.executor = executor;
        this.priority = priority;
        this.plugin = plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * Bukkit skips cancelled events for ignoreCancelled listeners; this stub always calls the
     * executor.
     */
    public void callEvent(Event event) {
        executor.execute(listener, event);
    }
}
