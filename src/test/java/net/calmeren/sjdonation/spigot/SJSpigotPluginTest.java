/*
 * Boots the plugin on a CraftServer in a temporary plugins folder whose config.yml names a free
 * relay port and client credentials for CHZZK, SOOP and YouTube. A listener for each of the four
 * platform event types adds every fired event to the shared EVENTS queue. The server runs on its
 * own thread, the console makes Steve join, awaitRelay waits until the relay port accepts
 * connections, and steve is a relay client connected as Steve. Tests send packets through relay
 * clients and poll EVENTS in order, so an event one test leaves unread would be polled first by
 * the next.
 */
package net.calmeren.sjdonation.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.calmeren.sjcore.libs.chzzk.session.message.SessionDonationMessage;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.networking.NetworkSystem;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.spigot.api.events.PlatformChatEvent;
import net.calmeren.sjdonation.spigot.api.events.PlatformDonationEvent;
import net.calmeren.sjdonation.spigot.api.events.PlatformLogOutEvent;
import net.calmeren.sjdonation.spigot.api.events.PlatformLoginEvent;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin as the stand-in server enables it from plugin.yml, with Steve online. */
class SJSpigotPluginTest {
    private static final BlockingQueue<Event> EVENTS = new LinkedBlockingQueue<>();
    private static CraftServer server;
    private static NetworkSystem steve;
    private static int port;

    @BeforeAll
    static void start(@TempDir Path plugins) throws Exception {
        // Binding port 0 gives a free port, which is released so the plugin's relay can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path folder = Files.createDirectories(plugins.resolve("SJ-Donation"));
        // The config gives each platform a distinct id and secret, which
        // joiningClientGetsTheConfiguredCredentials expects back in order.
        Files.writeString(folder.resolve("config.yml"), "relay-port: " + port + "\nchzzk:\n  client-id: c-id\n  client-secret: c-secret\n"
                + "soop:\n  client-id: s-id\n  client-secret: s-secret\nyoutube:\n  client-id: y-id\n  client-secret: y-secret\n");
        server = new CraftServer(plugins.toFile());
        for (Class<? extends Event> type : List.of(PlatformLoginEvent.class, PlatformLogOutEvent.class, PlatformChatEvent.class, PlatformDonationEvent.class)) {
            // The listener has no methods; the executor lambda receives each event and queues it,
            // for all four event types.
            server.getPluginManager().registerEvent(type, new Listener() {
            }, EventPriority.NORMAL, (listener, event) -> EVENTS.add(event), null);
        }
        // The server loop runs on its own thread so setup can keep sending console commands.
        new Thread(server::run, "Server thread").start();
        // Steve must be online before connecting as Steve, since packets from players who are not
        // online fire no events.
        server.console("join Steve");
        awaitRelay();
        steve = connect("Steve");
    }

    @AfterAll
    static void stop() {
        if (steve != null) {
            // steve is null if setup failed before connecting.
            steve.shutdown();
        }
        server.console("stop");
    }

    @Test
    void donationAndChatReachTheOnlinePlayersListeners() throws Exception {
        steve.send(PacketType.PLATFORM_DONATION().put(PacketKeys.PLATFORM, "CHZZK").put(PacketKeys.BJ_ID, "bj").put(PacketKeys.USER_ID, "u1")
                .put(PacketKeys.NICKNAME, "Viewer").put(PacketKeys.AMOUNT, 1000).put(PacketKeys.MESSAGE, "hi").put(PacketKeys.DONATION_TYPE, "VIDEO"));
        steve.send(PacketType.PLATFORM_CHAT().put(PacketKeys.PLATFORM, "SOOP").put(PacketKeys.BJ_ID, "bj").put(PacketKeys.USER_ID, "u2")
                .put(PacketKeys.NICKNAME, "Fan").put(PacketKeys.MESSAGE, "hello"));

        // poll returns null after 5 seconds, which fails assertInstanceOf; the donation is
        // expected first because it was sent first.
        PlatformDonationEvent donation = assertInstanceOf(PlatformDonationEvent.class, EVENTS.poll(5, TimeUnit.SECONDS));
        assertEquals(List.of(PlatformType.CHZZK, "Steve", "bj", "u1", "Viewer", 1000, "hi", SessionDonationMessage.DonationType.VIDEO),
                List.of(donation.getPlatformType(), donation.getPlayer().getName(), donation.getBjId(), donation.getUserId(),
                        donation.getUserNick(), donation.getPayAmount(), donation.getMessage(), donation.getDonationType()));
        PlatformChatEvent chat = assertInstanceOf(PlatformChatEvent.class, EVENTS.poll(5, TimeUnit.SECONDS));
        assertEquals(List.of(PlatformType.SOOP, "Steve", "bj", "u2", "Fan", "hello"), List.of(chat.getPlatformType(),
                chat.getPlayer().getName(), chat.getBjId(), chat.getUserId(), chat.getUserNick(), chat.getMessage()));
    }

    @Test
    void joiningClientGetsTheConfiguredCredentials() throws Exception {
        // The property points SJDonation.connect at the plugin's relay port.
        System.setProperty("sjdonation.relay.port", String.valueOf(port));
        try {
            SJDonation.connect("localhost", "Notch");
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            // YouTube's secret serves as the sign that the answer has arrived; the loop stops when
            // it matches or after 5 seconds.
            while (!"y-secret".equals(PlatformType.YOUTUBE.getCredentials().getClientSecret()) && System.nanoTime() < deadline) {
                Thread.sleep(20);
            }
            // All six configured values must reach the client's credentials in CHZZK, SOOP,
            // YouTube order.
            assertEquals(List.of("c-id", "c-secret", "s-id", "s-secret", "y-id", "y-secret"), Stream.of(PlatformType.CHZZK, PlatformType.SOOP, PlatformType.YOUTUBE)
                    .flatMap(type -> Stream.of(type.getCredentials().getClientId(), type.getCredentials().getClientSecret())).toList());
        } finally {
            SJDonation.disconnect();
            System.clearProperty("sjdonation.relay.port");
            // Every platform's credentials are blanked so no later test starts with them.
            for (PlatformType type : PlatformType.values()) {
                type.getCredentials().setClientId("");
                type.getCredentials().setClientSecret("");
            }
        }
    }

    @Test
    void packetOfAPlayerWhoIsNotOnlineFiresNoEvent() throws Exception {
        // Alex is connected to the relay but never joined the server, so Alex is not an online
        // player.
        NetworkSystem alex = connect("Alex");
        CountDownLatch answered = new CountDownLatch(1);
        // The credentials answer shows the relay has processed the packets Alex sent before the
        // request.
        alex.onPacket(PacketType.CREDENTIALS_YOUTUBE().getPacketId(), (packet, session) -> answered.countDown());
        alex.send(PacketType.PLATFORM_LOGIN().put(PacketKeys.PLATFORM, "YOUTUBE").put(PacketKeys.BJ_ID, "alex"));
        alex.send(PacketType.REQUEST_CREDENTIALS());
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        alex.shutdown();
        // Alex's login was handled before the answer, so an event of it would come first.
        steve.send(PacketType.PLATFORM_LOGOUT().put(PacketKeys.PLATFORM, "CHZZK").put(PacketKeys.BJ_ID, "bj"));
        // The next queued event must be Steve's logout; an event for Alex's login would be polled
        // first and fail the instance check.
        PlatformLogOutEvent logout = assertInstanceOf(PlatformLogOutEvent.class, EVENTS.poll(5, TimeUnit.SECONDS));
        assertEquals("Steve", logout.getPlayer().getName());
    }

    private static void awaitRelay() throws Exception {
        // Retries a plain TCP connect every 50 ms until the relay accepts; after 10 seconds the
        // last IOException is rethrown.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                if (System.nanoTime() > deadline) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static NetworkSystem connect(String player) throws InterruptedException {
        // The client is named SJDonation.ID and registers the packet types before connecting, so
        // the relay's packets can be decoded.
        NetworkSystem client = new NetworkSystem(SJDonation.ID);
        PacketType.register(client);
        CountDownLatch open = new CountDownLatch(1);
        client.onClientConnected(session -> open.countDown());
        // The player name is passed with the WebSocket URL, and the latch waits up to 5 seconds
        // for the connection to open.
        client.connect("ws://localhost:" + port, player);
        assertTrue(open.await(5, TimeUnit.SECONDS));
        return client;
    }
}
