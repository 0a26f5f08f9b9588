/*
 * Tests NetworkSystem end to end over a loopback WebSocket, with one server and one client per
 * test. Each test covers one case: packets and broadcasts travelling each way, authentication by
 * registered session id, replacement of a duplicate session id, and errors for unregistered packet
 * ids. startServer must run before connect, and both nodes are shut down after each test.
 */
package net.calmeren.sjdonation.common.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.calmeren.sjdonation.common.TestRelay;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NetworkSystemTest {
    /**
     * The names given here come back as session ids. For example, the client's session for the
     * server reports "server".
     */
    private final NetworkSystem server = new NetworkSystem("server");
    private final NetworkSystem client = new NetworkSystem("client");

    @AfterEach
    void shutdown() {
        client.shutdown();
        server.shutdown();
    }

    /**
     * Probes up to 100 times, 50 ms apart, about 5 s, because startServer returns before the port
     * accepts connections. Both nodes register the packet types so either side can decode the
     * other's packets.
     */
    private int startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PacketType.register(server);
        PacketType.register(client);
        server.startServer("127.0.0.1", port);
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return port;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("server did not start");
    }

    /**
     * Returns the server-side session for sessionId. The client's own view of the connection must
     * report the server's name first. Each call adds new connect observers, so the queues from
     * earlier calls keep receiving too.
     */
    private NetworkSystem.Session connect(int port, String sessionId) throws Exception {
        BlockingQueue<NetworkSystem.Session> connected = new ArrayBlockingQueue<>(1);
        BlockingQueue<NetworkSystem.Session> opened = new ArrayBlockingQueue<>(1);
        server.onClientConnected(connected::add);
        client.onClientConnected(opened::add);
        client.connect("ws://127.0.0.1:" + port, sessionId);
        assertEquals("server", opened.poll(5, TimeUnit.SECONDS).getId());
        return connected.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void mapPacketReachesServerAndBroadcastReachesClient() throws Exception {
        int port = startServer();
        BlockingQueue<MapPacket> atServer = new ArrayBlockingQueue<>(1);
        BlockingQueue<MapPacket> atClient = new ArrayBlockingQueue<>(1);
        server.onPacket("platform:chat", (packet, session) -> atServer.add((MapPacket) packet));
        client.onPacket("credentials:soop", (packet, session) -> atClient.add((MapPacket) packet));
        assertEquals("Steve", connect(port, "Steve").getId());

        client.send(PacketType.PLATFORM_CHAT().put(PacketKeys.NICKNAME, "viewer").put(PacketKeys.MESSAGE, "hi"));
        MapPacket received = atServer.poll(5, TimeUnit.SECONDS);
        assertEquals("viewer", received.get(PacketKeys.NICKNAME));
        assertEquals("hi", received.get(PacketKeys.MESSAGE));
        // The sender comes from the packet and reads "SJ-Donation", not the client's name
        // "client".
        assertEquals("SJ-Donation", received.getSender());

        // The client's handler is registered before connecting, so the broadcast is received even
        // though it arrives without any request.
        server.broadcast(PacketType.CREDENTIALS_SOOP().put(PacketKeys.CLIENT_ID, "id"));
        assertEquals("id", atClient.poll(5, TimeUnit.SECONDS).get(PacketKeys.CLIENT_ID));
    }

    @Test
    void authenticationTurnsAwayUnknownSessionsAndNamesKnownOnes() throws Exception {
        // With authentication on, only registered ids are let in, and each one carries the display
        // name registered for it.
        server.setRequireAuthentication(true).registerValidSessionId("known", "Known Player");
        int port = startServer();
        BlockingQueue<String> namesOnConnect = new ArrayBlockingQueue<>(1);
        server.onClientConnected(session -> namesOnConnect.add(session.getName()));
        // A registered id is reported as a custom id on the server's session.
        assertTrue(connect(port, "known").hasCustomId());
        assertEquals("Known Player", namesOnConnect.poll(5, TimeUnit.SECONDS));

        NetworkSystem stranger = new NetworkSystem("stranger");
        try {
            BlockingQueue<NetworkSystem.Session> connected = new ArrayBlockingQueue<>(1);
            server.onClientConnected(connected::add);
            stranger.connect("ws://127.0.0.1:" + port, "stranger");
            // No event arrives for a refused client, so the test waits a fixed 500 ms and then
            // checks that nothing connected. The count of 1 is the known session only.
            Thread.sleep(500);
            assertTrue(connected.isEmpty());
            assertEquals(1, server.getSessionCount());
        } finally {
            stranger.shutdown();
        }
    }

    @Test
    void aSecondConnectionWithTheSameSessionIdEndsTheFirst() throws Exception {
        int port = startServer();
        BlockingQueue<NetworkSystem.Session> disconnected = new ArrayBlockingQueue<>(2);
        server.onClientDisconnected(disconnected::add);
        NetworkSystem.Session first = connect(port, "Steve");

        NetworkSystem again = new NetworkSystem("again");
        try {
            again.connect("ws://127.0.0.1:" + port, "Steve");
            // The server reports the first session as disconnected. The count stays at 1, showing
            // the newcomer replaced it rather than being added beside it.
            assertEquals(first, disconnected.poll(5, TimeUnit.SECONDS));
            TestRelay.await(() -> !first.isActive());
            assertEquals(1, server.getSessionCount());
        } finally {
            again.shutdown();
        }
    }

    @Test
    void unregisteredPacketIdReachesErrorObservers() throws Exception {
        int port = startServer();
        BlockingQueue<Throwable> errors = new ArrayBlockingQueue<>(1);
        server.onError(errors::add);
        connect(port, "Alex");

        client.send(new SimplePacket("nobody:registered"));
        Throwable error = errors.poll(5, TimeUnit.SECONDS);
        // The error message must name the unknown id; the message itself is the assertion's
        // failure text.
        assertTrue(error.getMessage().contains("nobody:registered"), error.getMessage());
    }
}
