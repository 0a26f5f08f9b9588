// Stand-in for Minecraft 1.16.5's ISuggestionProvider: the source type of the client's command dispatcher.
package net.minecraft.command;

public interface ISuggestionProvider {
}
