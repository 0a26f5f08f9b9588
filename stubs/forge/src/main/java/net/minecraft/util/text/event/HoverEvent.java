// Stand-in for Minecraft 1.16.5's HoverEvent: SHOW_TEXT (field_230550_a_) with an ITextComponent.
package net.minecraft.util.text.event;

import standin.forge.ShownEvent;
import net.minecraft.util.text.ITextComponent;

public class HoverEvent extends ShownEvent {
    public static final class Action<T> {
        public static final Action<ITextComponent> field_230550_a_ = new Action<>();
    }

    public <T> HoverEvent(Action<T> action, T value) {
        super(String.valueOf(value));
    }
}
