// Stand-in for Minecraft 1.16.5's ClientPlayNetHandler: the player's connection, with the client's command dispatcher (func_195515_i).
package net.minecraft.client.network.play;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.command.ISuggestionProvider;

public class ClientPlayNetHandler {
    private final CommandDispatcher<ISuggestionProvider> commands;

    public ClientPlayNetHandler(CommandDispatcher<ISuggestionProvider> commands) {
        this.commands = commands;
    }

    public CommandDispatcher<ISuggestionProvider> func_195515_i() {
        return commands;
    }
}
