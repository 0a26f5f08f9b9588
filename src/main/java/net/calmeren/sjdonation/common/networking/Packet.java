/*
 * Message contract; serialize output needs a top-level "packetId" for routing.
 */
package net.calmeren.sjdonation.common.networking;

public interface Packet {
    String getPacketId();
    String serialize();
    void deserialize(String data);
}
