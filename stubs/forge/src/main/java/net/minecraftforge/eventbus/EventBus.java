// Stand-in for Forge's EventBus: hands each posted event to the listeners whose event type it is.
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add((Consumer<Event>) consumer);
    }

    /**
     * Forge reads a listener's event type from the lambda's generic signature; here a listener of
     * another type is told apart by the cast failing at the lambda itself (hidden frames leave this
     * method on top of the trace), while a ClassCastException from inside a listener passes on.
     */
    @Override
    public boolean post(Event event) {
        for (Consumer<Event> listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
                if (top == null || !top.getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
            }
        }
        return false;
    }
}
