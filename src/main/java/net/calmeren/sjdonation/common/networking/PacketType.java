/*
 * Lists the packet ids this program exchanges and gives factory methods that build a fresh packet
 * for each id. register maps one id to SimplePacket and seven ids to MapPacket, taking each id
 * from the packet its factory builds, so the registered ids and the factories draw on one source.
 * It must be called on any NetworkSystem that receives these packets, otherwise handleMessage
 * reports their ids as unknown.
 */
package net.calmeren.sjdonation.common.networking;

public class PacketType {

    public static void register(NetworkSystem network) {
        network.registerPacket(REQUEST_CREDENTIALS().getPacketId(), SimplePacket.class);

        network.registerPacket(CREDENTIALS_CHZZK().getPacketId(), MapPacket.class);
        network.registerPacket(CREDENTIALS_SOOP().getPacketId(), MapPacket.class);
        network.registerPacket(CREDENTIALS_YOUTUBE().getPacketId(), MapPacket.class);

        network.registerPacket(PLATFORM_LOGIN().getPacketId(), MapPacket.class);
        network.registerPacket(PLATFORM_LOGOUT().getPacketId(), MapPacket.class);
        network.registerPacket(PLATFORM_CHAT().getPacketId(), MapPacket.class);
        network.registerPacket(PLATFORM_DONATION().getPacketId(), MapPacket.class);
    }

    /**
     * Each call returns a new instance, so callers can fill one packet without affecting packets
     * built elsewhere.
     */
    public static SimplePacket REQUEST_CREDENTIALS() { return new SimplePacket("give_me_credentials"); }

    public static MapPacket CREDENTIALS_CHZZK() { return new MapPacket("credentials:chzzk", "SJ-Donation"); }
    public static MapPacket CREDENTIALS_SOOP() { return new MapPacket("credentials:soop", "SJ-Donation"); }
    public static MapPacket CREDENTIALS_YOUTUBE() { return new MapPacket("credentials:youtube", "SJ-Donation"); }

    public static MapPacket PLATFORM_LOGIN() { return new MapPacket("platform:login", "SJ-Donation"); }
    public static MapPacket PLATFORM_LOGOUT() { return new MapPacket("platform:logout", "SJ-Donation"); }
    public static MapPacket PLATFORM_CHAT() { return new MapPacket("platform:chat", "SJ-Donation"); }
    public static MapPacket PLATFORM_DONATION() { return new MapPacket("platform:donation", "SJ-Donation"); }

}
