// Stand-in for Minecraft's ClientConnection (intermediary class_2535): the connection to the server and its address.
package net.minecraft;

import java.net.SocketAddress;

public class class_2535 {
    private final SocketAddress address;

    public class_2535(SocketAddress address) {
        this.address = address;
    }

    /** getAddress */
    public SocketAddress method_10755() {
        return address;
    }
}
