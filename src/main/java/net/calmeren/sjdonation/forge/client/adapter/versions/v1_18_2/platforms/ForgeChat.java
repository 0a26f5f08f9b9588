/*
 * Turns plain strings into chat components for a 1.18.2 player. sendText shows the text as is, and
 * sendLink adds a style that opens the URL on click and shows hoverText on hover. The HoverEvent
 * here is generic, unlike in 1.16.5.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_18_2.platforms;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextComponent;

/**
 * How a chat line reaches the 1.18.2 player; the platform classes of this version share it.
 */
final class ForgeChat {
    private ForgeChat() {
    }

    static void sendText(LocalPlayer player, String text) {
        player.m_5661_(new TextComponent(text), false);
    }

    static void sendLink(LocalPlayer player, String text, String hoverText, String url) {
        // The click event and then the hover event are chained onto the base style, and only the
        // visible text carries the result.
        Style style = Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                .m_131144_(new HoverEvent<>(HoverEvent.Action.f_130831_, new TextComponent(hoverText)));
        player.m_5661_(new TextComponent(text).m_6270_(style), false);
    }
}
