/*
 * Starts the Fabric client entrypoint once for the class, with "minecraft" registered at 1.21.4
 * and CLIENT's field_1724 set to a class_746 named Steve whose messages go to CHAT. The tests then
 * fire Fabric's command registration and JOIN and DISCONNECT events against a local Relay. Relay
 * is a NetworkSystem server that records the session id of the first join and the first leave, and
 * answers REQUEST_CREDENTIALS with CHZZK and SOOP credentials. hasLoginLink scans CHAT for login
 * lines whose click target contains the client id the relay handed out. CHAT, CLIENT, the system
 * properties and the platform credentials are static and shared by both tests; stop clears the
 * properties and the credentials.
 */
package net.calmeren.sjdonation.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2535;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.messages.SimpleMessage;
import net.calmeren.sjdonation.common.networking.NetworkSystem;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.platforms.FabricChzzkImpl;
import net.calmeren.sjdonation.fabric.client.adapter.versions.v1_21_4.platforms.FabricSoopImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod started the way Fabric starts it, on 1.21.4, once for the whole class as in a game. */
class FabricClientTest {
    /**
     * CopyOnWriteArrayList lets lines be appended while the test thread polls CHAT in
     * joinShowsClickableChzzkAndSoopLogins.
     */
    private static final List<class_2561> CHAT = new CopyOnWriteArrayList<>();
    private static final class_310 CLIENT = new class_310();

    @BeforeAll
    static void start() throws Exception {
        // Each platform gets a free callback port before the entrypoint runs.
        System.setProperty("sjdonation.chzzk.callback-port", String.valueOf(freePort()));
        System.setProperty("sjdonation.soop.callback-port", String.valueOf(freePort()));
        // The player is set on CLIENT before the entrypoint runs, so every line it receives lands
        // in CHAT.
        CLIENT.field_1724 = new class_746("Steve", CHAT::add);
        FabricLoader.getInstance().addMod("minecraft", "1.21.4");
        // The entrypoint is started once for the class, so its listeners stay registered for every
        // test.
        new SJDonationFabricClient().onInitializeClient();
    }

    @AfterAll
    static void stop() {
        // Removes sjdonation.relay.port too, which Relay.join sets.
        List.of("sjdonation.chzzk.callback-port", "sjdonation.soop.callback-port", "sjdonation.relay.port").forEach(System::clearProperty);
        for (PlatformType type : List.of(PlatformType.CHZZK, PlatformType.SOOP)) {
            type.getCredentials().setClientId("");
            type.getCredentials().setClientSecret("");
        }
    }

    @Test
    void entrypointRegistersListenerAlthoughCommandsFail() throws Exception {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Brigadier throws CommandSyntaxException for input that matches no registered command, so
        // the assertion requires that no working "chzzk login" command ends up in the dispatcher.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("chzzk login", message -> {}));

        // Closing the relay disconnects SJDonation first and then shuts down the server, even when
        // an assertion fails.
        try (Relay relay = new Relay()) {
            class_634 handler = relay.join();
            // The relay reports the session id "Steve", the player's name, once the JOIN listener
            // has connected.
            assertEquals("Steve", relay.joined.get(10, TimeUnit.SECONDS));
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, CLIENT);
            assertEquals("Steve", relay.left.get(10, TimeUnit.SECONDS));
            // After DISCONNECT, the relay has seen Steve leave and SJDonation no longer holds a
            // relay.
            assertNull(SJDonation.getRelay());
        }
    }

    /** Needs the platform core's CHZZK and SOOP logins. */
    @Test
    void joinShowsClickableChzzkAndSoopLogins() throws Exception {
        try (Relay relay = new Relay()) {
            CHAT.clear();
            class_634 handler = relay.join();
            // Polls every 100 ms for up to 15 seconds until both platforms have shown a login
            // link; on timeout, the failure message lists CHAT's text.
            long deadline = System.currentTimeMillis() + 15_000;
            while (!(hasLoginLink(PlatformType.CHZZK, "chzzk-id") && hasLoginLink(PlatformType.SOOP, "soop-id"))) {
                assertTrue(System.currentTimeMillis() < deadline, () -> "no login links in " + CHAT.stream().map(class_2561::method_10851).toList());
                Thread.sleep(100);
            }
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, CLIENT);
            assertEquals("Steve", relay.left.get(10, TimeUnit.SECONDS));
        } finally {
            // The platforms' HTTP servers are stopped through new impl instances, even if the test
            // failed.
            new FabricChzzkImpl().shutDownHttp();
            new FabricSoopImpl().shutDownHttp();
        }
    }

    /** A chat line of the platform that opens a URL holding the client id the relay handed out. */
    private static boolean hasLoginLink(PlatformType platform, String clientId) {
        return CHAT.stream().anyMatch(text -> {
            // Lines without a click event have a null click and are skipped.
            class_2558 click = text.method_10866().method_10970();
            // The action is compared with field_11749 by identity, the text must start with the
            // platform's CLICK_TO_LOGIN prefix, and the click target must contain the client id,
            // such as "chzzk-id".
            return click != null && click.method_10845() == class_2558.class_2559.field_11749
                    && text.method_10851().startsWith(SimpleMessage.CLICK_TO_LOGIN.getPrefix(platform)) && click.method_10844().contains(clientId);
        });
    }

    private static int freePort() throws java.io.IOException {
        // Binding port 0 lets the OS pick a free port, which is released when the socket closes
        // and then returned.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** A game server's relay on a free port that hands out credentials when asked. */
    private static final class Relay implements AutoCloseable {
        /**
         * The first session id to connect or disconnect completes each future; complete ignores
         * later calls, so only the first join and the first leave are kept.
         */
        final CompletableFuture<String> joined = new CompletableFuture<>();
        final CompletableFuture<String> left = new CompletableFuture<>();
        final NetworkSystem server = new NetworkSystem("server");
        final int port;

        Relay() throws Exception {
            port = freePort();
            // Packet types are registered before the handlers are added and the server starts.
            PacketType.register(server);
            server.onClientConnected(session -> joined.complete(session.getId()));
            server.onClientDisconnected(session -> left.complete(session.getId()));
            // Every credentials request is answered with two packets, CHZZK's and then SOOP's.
            server.onPacket(PacketType.REQUEST_CREDENTIALS().getPacketId(), (packet, session) -> {
                session.send(PacketType.CREDENTIALS_CHZZK().put(PacketKeys.CLIENT_ID, "chzzk-id").put(PacketKeys.CLIENT_SECRET, "chzzk-secret"));
                session.send(PacketType.CREDENTIALS_SOOP().put(PacketKeys.CLIENT_ID, "soop-id").put(PacketKeys.CLIENT_SECRET, "soop-secret"));
            });
            // startServer may return before the port accepts connections, so the constructor
            // probes it.
            server.startServer("127.0.0.1", port);
            // Retries a plain TCP connect every 50 ms; after 10 seconds the last IOException is
            // rethrown and the constructor fails.
            for (long deadline = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (System.currentTimeMillis() > deadline) {
                        throw notYet;
                    }
                }
            }
        }

        /** Fires JOIN with a connection to this relay; returns the connection's handler. */
        class_634 join() {
            // The property points the mod's relay connection at this relay's port before JOIN
            // fires.
            System.setProperty("sjdonation.relay.port", String.valueOf(port));
            class_634 handler = new class_634(new class_2535(new InetSocketAddress("127.0.0.1", port)));
            // JOIN is fired with a handler whose connection names this relay's address, and null
            // as the second argument.
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, CLIENT);
            return handler;
        }

        @Override
        public void close() {
            // The client disconnects before the server shuts down.
            SJDonation.disconnect();
            server.shutdown();
        }
    }
}
