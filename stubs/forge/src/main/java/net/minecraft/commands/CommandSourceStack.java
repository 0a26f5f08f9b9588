// Stand-in for Minecraft 1.18.2/1.20.1's CommandSourceStack: the source type of the client commands' dispatcher.
package net.minecraft.commands;

public class CommandSourceStack {
}
