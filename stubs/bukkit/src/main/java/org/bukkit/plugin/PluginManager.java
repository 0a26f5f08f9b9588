// Stand-in for Bukkit's PluginManager: registers listeners by event class and calls events on the main thread.
package org.bukkit.plugin;

import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Server server;

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Registers on the handler list that the event class's static getHandlerList() returns. */
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        HandlerList handlers;
        try {
            handlers = (HandlerList) event.getMethod("getHandlerList").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to find handler list for event " + event.getName(), e);
        }
        handlers.register(new RegisteredListener(listener, executor, priority, plugin));
    }

    /** Passes the event to each listener; a failing listener is logged and the others still run. */
    public void callEvent(Event event) {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            try {
                registration.callEvent(event);
            } catch (RuntimeException e) {
                String owner = registration.getPlugin() == null ? "the server" : registration.getPlugin().getName();
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + owner, e);
            }
        }
    }
}
