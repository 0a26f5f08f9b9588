// Stand-in for Minecraft 1.16.5's ClickEvent: an action on a value, here opening a URL.
package net.minecraft.util.text.event;

import standin.forge.ShownEvent;

public class ClickEvent extends ShownEvent {
    public enum Action { OPEN_URL }

    public ClickEvent(Action action, String value) {
        super(action + " " + value);
    }
}
