// Stand-in for the Fabric API's PacketSender: handed to the JOIN listeners; nothing of it is used.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
