// Stand-in for Minecraft 1.18.2/1.20.1's ClickEvent: an action on a value, here opening a URL.
package net.minecraft.network.chat;

import standin.forge.ShownEvent;

public class ClickEvent extends ShownEvent {
    public enum Action { OPEN_URL }

    public ClickEvent(Action action, String value) {
        super(action + " " + value);
    }
}
