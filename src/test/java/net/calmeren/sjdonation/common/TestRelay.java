/*
 * The constructor registers every packet type and queues each incoming PLATFORM_* packet. It then
 * starts listening on a free loopback port and blocks until a plain socket can connect. Last, it
 * publishes the port in the sjdonation.relay.port system property so the code under test finds
 * this relay. next drains the queue for one packet id, and await is the shared polling helper for
 * the tests.
 */
package net.calmeren.sjdonation.common;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.calmeren.sjdonation.common.networking.MapPacket;
import net.calmeren.sjdonation.common.networking.NetworkSystem;
import net.calmeren.sjdonation.common.networking.PacketType;

/** A game server's relay for the tests: a NetworkSystem server on a free port that keeps the PLATFORM_* packets. */
public final class TestRelay {
    public final NetworkSystem server = new NetworkSystem("relay");
    private final BlockingQueue<MapPacket> packets = new LinkedBlockingQueue<>();

    public TestRelay() throws Exception {
        // The port is found free and then released before startServer, so another process could
        // take it in between.
        int port = freePort();
        PacketType.register(server);
        for (MapPacket type : List.of(PacketType.PLATFORM_LOGIN(), PacketType.PLATFORM_LOGOUT(), PacketType.PLATFORM_CHAT(), PacketType.PLATFORM_DONATION())) {
            server.onPacket(type.getPacketId(), (packet, session) -> packets.add((MapPacket) packet));
        }
        server.startServer("127.0.0.1", port);
        // startServer returns before the socket is accepting, so the constructor probes until a
        // connection succeeds.
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        System.setProperty("sjdonation.relay.port", String.valueOf(port));
    }

    /** The next packet with this id, skipping others; fails after 10 s. */
    public MapPacket next(MapPacket type) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Polling in 100 ms slices lets the 10 s deadline be checked. Packets with other ids are
        // removed and lost, so a later next call cannot return them.
        while (System.nanoTime() < end) {
            MapPacket packet = packets.poll(100, TimeUnit.MILLISECONDS);
            if (packet != null && packet.getPacketId().equals(type.getPacketId())) {
                return packet;
            }
        }
        return fail("no " + type.getPacketId());
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // This allows at most 500 checks 20 ms apart, about 10 s. The final check decides the
        // result, so a condition that became true during the last sleep still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }
}
