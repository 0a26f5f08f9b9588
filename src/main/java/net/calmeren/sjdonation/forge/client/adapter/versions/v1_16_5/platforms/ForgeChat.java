/*
 * Turns plain strings into chat components for a 1.16.5 player. sendText shows the text unstyled,
 * while sendLink first builds a style that opens the URL on click and shows hoverText on hover.
 * The private constructor leaves only the static methods.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

/**
 * How a chat line reaches the 1.16.5 player; the platform classes of this version share it.
 */
final class ForgeChat {
    private ForgeChat() {
    }

    static void sendText(ClientPlayerEntity player, String text) {
        player.func_146105_b(new StringTextComponent(text), false);
    }

    static void sendLink(ClientPlayerEntity player, String text, String hoverText, String url) {
        // Both events are chained onto the base style; only the visible text gets this style, and
        // the hover text stays plain.
        Style style = Style.field_240709_b_
                .func_240715_a_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                .func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, new StringTextComponent(hoverText)));
        player.func_146105_b(new StringTextComponent(text).func_230530_a_(style), false);
    }
}
