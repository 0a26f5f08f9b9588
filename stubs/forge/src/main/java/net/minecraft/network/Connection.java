// Stand-in for Minecraft 1.18.2/1.20.1's Connection: getRemoteAddress (m_129523_).
package net.minecraft.network;

import java.net.SocketAddress;

public class Connection {
    private final SocketAddress remoteAddress;

    /**
     * Minecraft's takes a packet direction; this one takes the fixed address.
     */
    public Connection(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public SocketAddress m_129523_() {
        return remoteAddress;
    }
}
