// Stand-in for Minecraft 1.16.5's ClientPlayNetHandler: the player's connection to the server.
package net.minecraft.client.network.play;

public class ClientPlayNetHandler {
}
