// Stand-in for Minecraft 1.18.2/1.20.1's client player: displayClientMessage (m_5661_) into its chat.
package net.minecraft.client.player;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final Consumer<Component> chat;

    /** For the host: where the player's chat lines go. */
    public LocalPlayer(Consumer<Component> chat) {
        this.chat = chat;
    }

    public void m_5661_(Component message, boolean actionBar) {
        chat.accept(message);
    }
}
