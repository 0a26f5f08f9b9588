package net.calmeren.sjdonation.common;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.calmeren.sjcore.common.manager.CommandManager;
import net.calmeren.sjcore.common.manager.EventManager;
import net.calmeren.sjcore.libs.slf4j.Logger;
import net.calmeren.sjcore.libs.slf4j.LoggerFactory;
import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;
import net.calmeren.sjdonation.common.networking.MapPacket;
import net.calmeren.sjdonation.common.networking.NetworkSystem;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;

public final class SJDonation {
    public static final String ID = "SJ-Donation";
    /** The relay port of the game server; the Spigot side's config.yml defaults to the same. */
    public static final int DEFAULT_RELAY_PORT = 25580;

    private static final Logger LOGGER = LoggerFactory.getLogger(ID);

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "SJ-Donation auto-login");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile NetworkSystem relay;
    private static volatile ScheduledFuture<?> autoLogin;

    public static Logger getLogger() {
        return LOGGER;
    }

    public static NetworkSystem getRelay() {
        return relay;
    }

    /**
     * Joining a server: connects to its relay as the player and asks for the platforms' client
     * credentials. The port is the system property sjdonation.relay.port.
     */
    public static synchronized void connect(String host, String playerName) {
        disconnect();
        NetworkSystem network = new NetworkSystem(ID);
        PacketType.register(network);
        network.onClientConnected(session -> network.send(PacketType.REQUEST_CREDENTIALS()));
        network.onPacket(PacketType.CREDENTIALS_CHZZK().getPacketId(), (packet, session) -> setCredentials(PlatformType.CHZZK, (MapPacket) packet));
        network.onPacket(PacketType.CREDENTIALS_SOOP().getPacketId(), (packet, session) -> setCredentials(PlatformType.SOOP, (MapPacket) packet));
        network.onPacket(PacketType.CREDENTIALS_YOUTUBE().getPacketId(), (packet, session) -> setCredentials(PlatformType.YOUTUBE, (MapPacket) packet));
        network.onError(error -> LOGGER.warn("relay: " + error.getMessage()));
        int port = Integer.getInteger("sjdonation.relay.port", DEFAULT_RELAY_PORT);
        relay = network.connect("ws://" + host + ":" + port, playerName);
    }

    /**
     * 4 seconds after joining, auto-logs the player in to each platform; a platform that fails is
     * logged and the others go on.
     */
    public static synchronized <T> void scheduleAutoLogin(T player, List<? extends IPlatform<T, ?>> platforms) {
        autoLogin = SCHEDULER.schedule(() -> {
            for (IPlatform<T, ?> platform : platforms) {
                try {
                    platform.autoLogin(player);
                } catch (RuntimeException e) {
                    LOGGER.warn(platform.getPlatformType() + " auto-login: " + e);
                }
            }
        }, 4, TimeUnit.SECONDS);
    }

    /** Leaving a server: closes the relay and drops an auto-login that has not run yet. */
    public static synchronized void disconnect() {
        if (autoLogin != null) {
            autoLogin.cancel(false);
            autoLogin = null;
        }
        if (relay != null) {
            relay.shutdown();
            relay = null;
        }
    }

    /**
     * Creates a command or listener adapter named by SJFabricLoader or SJForgeLoader and registers
     * it. A class that fails to load or register is logged, so the other one can still register.
     */
    public static void registerManager(String className) {
        try {
            Object manager = Class.forName(className).getConstructor().newInstance();
            if (manager instanceof CommandManager command) {
                command.register();
            } else {
                ((EventManager) manager).register();
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            LOGGER.error("could not register " + className + ": " + e + (cause != e ? " (" + cause + ")" : ""));
        }
    }

    private static void setCredentials(PlatformType platformType, MapPacket packet) {
        ICredentials credentials = platformType.getCredentials();
        credentials.setClientId(packet.get(PacketKeys.CLIENT_ID));
        credentials.setClientSecret(packet.get(PacketKeys.CLIENT_SECRET));
    }
}
