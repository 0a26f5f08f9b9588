package net.calmeren.sjdonation.common.networking;

/**
 * The value keys that PacketType's MapPackets carry, shared by the client and the Spigot side.
 */
public final class PacketKeys {
    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_SECRET = "clientSecret";
    public static final String PLATFORM = "platform";
    public static final String BJ_ID = "bjId";
    public static final String USER_ID = "userId";
    public static final String NICKNAME = "nickname";
    public static final String MESSAGE = "message";
    public static final String AMOUNT = "amount";
    public static final String DONATION_TYPE = "donationType";

    private PacketKeys() {
    }
}
