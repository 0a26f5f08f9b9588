// Stand-in for Minecraft 1.18.2/1.20.1's Style (SRG names): EMPTY, withColor, withClickEvent, withHoverEvent.
package net.minecraft.network.chat;

/**
 * Only color, click and hover events live here; Minecraft's Style also carries formatting flags
 * and font.
 */
public class Style {
    public static final Style f_131099_ = new Style(null, null, null);

    final TextColor color;
    final ClickEvent clickEvent;
    final HoverEvent<?> hoverEvent;

    private Style(TextColor color, ClickEvent clickEvent, HoverEvent<?> hoverEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style m_131148_(TextColor color) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style m_131144_(HoverEvent<?> hoverEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }
}
