// Stand-in for Minecraft 1.16.5's Style (SRG names): EMPTY, setClickEvent, setHoverEvent.
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

/**
 * Only click and hover events live here; Minecraft's Style also holds color, formatting and font.
 */
public class Style {
    public static final Style field_240709_b_ = new Style(null, null);

    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    private Style(ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style func_240715_a_(ClickEvent clickEvent) {
        return new Style(clickEvent, hoverEvent);
    }

    public Style func_240716_a_(HoverEvent hoverEvent) {
        return new Style(clickEvent, hoverEvent);
    }
}
