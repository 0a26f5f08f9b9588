// Stand-in for Minecraft 1.16.5's NetworkManager: getRemoteAddress (func_74430_c).
package net.minecraft.network;

import java.net.SocketAddress;

public class NetworkManager {
    private final SocketAddress remoteAddress;

    /**
     * Minecraft's takes a packet direction; this one takes the fixed address.
     */
    public NetworkManager(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public SocketAddress func_74430_c() {
        return remoteAddress;
    }
}
