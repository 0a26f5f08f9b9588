// Stand-in for Minecraft 1.16.5's client player: its connection, sendStatusMessage (func_146105_b) into its chat, getScoreboardName (func_195047_I_).
package net.minecraft.client.entity.player;

import java.util.function.Consumer;

import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.util.text.ITextComponent;

public class ClientPlayerEntity {
    public final ClientPlayNetHandler connection;
    private final String name;
    private final Consumer<ITextComponent> chat;

    /** For the host: the player's name, its connection and where its chat lines go. */
    public ClientPlayerEntity(String name, ClientPlayNetHandler connection, Consumer<ITextComponent> chat) {
        this.name = name;
        this.connection = connection;
        this.chat = chat;
    }

    public void func_146105_b(ITextComponent message, boolean actionBar) {
        chat.accept(message);
    }

    public String func_195047_I_() {
        return name;
    }
}
