// Stand-in for Minecraft 1.16.5's StringTextComponent: a literal text with a style.
package net.minecraft.util.text;

import standin.forge.ChatText;

public class StringTextComponent extends ChatText implements IFormattableTextComponent {
    public StringTextComponent(String text) {
        super(text);
    }

    @Override
    public IFormattableTextComponent func_230530_a_(Style style) {
        setEvents(style.clickEvent, style.hoverEvent);
        return this;
    }
}
