// Stand-in for Minecraft 1.18.2/1.20.1's MutableComponent: a literal text whose style is set with m_6270_.
package net.minecraft.network.chat;

import standin.forge.ChatText;

public class MutableComponent extends ChatText implements Component {
    MutableComponent(String text) {
        super(text);
    }

    public MutableComponent m_6270_(Style style) {
        setEvents(style.clickEvent, style.hoverEvent);
        return this;
    }
}
