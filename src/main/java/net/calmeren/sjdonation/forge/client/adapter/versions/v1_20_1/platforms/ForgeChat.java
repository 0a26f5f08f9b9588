/*
 * Turns plain strings into chat components for a 1.20.1 player. Components are created through a
 * static factory on Component instead of a constructor. sendText shows the text as is, and
 * sendLink adds open-URL click and hover behaviour.
 */
package net.calmeren.sjdonation.forge.client.adapter.versions.v1_20_1.platforms;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

/**
 * How a chat line reaches the 1.20.1 player; the platform classes of this version share it.
 */
final class ForgeChat {
    private ForgeChat() {
    }

    static void sendText(LocalPlayer player, String text) {
        player.m_5661_(Component.m_237113_(text), false);
    }

    static void sendLink(LocalPlayer player, String text, String hoverText, String url) {
        // The base style gets the click event, then the hover event; the hover text is itself a
        // plain component.
        Style style = Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                .m_131144_(new HoverEvent<>(HoverEvent.Action.f_130831_, Component.m_237113_(hoverText)));
        player.m_5661_(Component.m_237113_(text).m_6270_(style), false);
    }
}
