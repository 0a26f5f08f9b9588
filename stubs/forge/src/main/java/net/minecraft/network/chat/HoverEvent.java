// Stand-in for Minecraft 1.18.2/1.20.1's HoverEvent: SHOW_TEXT (f_130831_) with a Component.
package net.minecraft.network.chat;

import standin.forge.ShownEvent;

public class HoverEvent<T> extends ShownEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>();
    }

    public HoverEvent(Action<T> action, T value) {
        super(String.valueOf(value));
    }
}
