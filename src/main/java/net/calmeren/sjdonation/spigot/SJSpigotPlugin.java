/*
 * Runs a NetworkSystem server on the configured relay port. A credentials request is answered on
 * the asking session with one packet per platform, filled from config.yml. Each of the four
 * PLATFORM_* packets becomes a Bukkit event. The event is built and fired on the main thread, and
 * only if the session's player is online. onEnable wires every handler before it starts the
 * server, and onDisable shuts the server down.
 */
package net.calmeren.sjdonation.spigot;

import java.util.Locale;
import java.util.function.BiFunction;

import net.calmeren.sjcore.libs.chzzk.session.message.SessionDonationMessage;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.networking.MapPacket;
import net.calmeren.sjdonation.common.networking.NetworkSystem;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.spigot.api.events.PlatformChatEvent;
import net.calmeren.sjdonation.spigot.api.events.PlatformDonationEvent;
import net.calmeren.sjdonation.spigot.api.events.PlatformLogOutEvent;
import net.calmeren.sjdonation.spigot.api.events.PlatformLoginEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server's end of the relay: hands the players' clients the platforms' client credentials from
 * config.yml, and fires the platform events for the player whose client sent them.
 */
public class SJSpigotPlugin extends JavaPlugin {

    /**
     * This is null before onEnable assigns it and again after onDisable.
     */
    private NetworkSystem network;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so the getConfig lookups below
        // see the defaults.
        saveDefaultConfig();
        // A config without relay-port falls back to SJDonation.DEFAULT_RELAY_PORT.
        int port = getConfig().getInt("relay-port", SJDonation.DEFAULT_RELAY_PORT);
        network = new NetworkSystem(SJDonation.ID);
        // The packet types are registered before the handlers are attached. NetworkSystemTest
        // shows that a packet with an unregistered id goes to the error observers.
        PacketType.register(network);
        // Each request gets three replies, CHZZK, SOOP and YOUTUBE, in that order, sent only to
        // the requesting session rather than broadcast.
        network.onPacket(PacketType.REQUEST_CREDENTIALS().getPacketId(), (packet, session) -> {
            session.send(credentials(PacketType.CREDENTIALS_CHZZK(), PlatformType.CHZZK));
            session.send(credentials(PacketType.CREDENTIALS_SOOP(), PlatformType.SOOP));
            session.send(credentials(PacketType.CREDENTIALS_YOUTUBE(), PlatformType.YOUTUBE));
        });
        onPlatformPacket(PacketType.PLATFORM_LOGIN(), (packet, player) -> new PlatformLoginEvent(platform(packet), player, packet.get(PacketKeys.BJ_ID)));
        onPlatformPacket(PacketType.PLATFORM_LOGOUT(), (packet, player) -> new PlatformLogOutEvent(platform(packet), player, packet.get(PacketKeys.BJ_ID)));
        onPlatformPacket(PacketType.PLATFORM_CHAT(), (packet, player) -> new PlatformChatEvent(platform(packet), player, packet.get(PacketKeys.BJ_ID),
                packet.get(PacketKeys.USER_ID), packet.get(PacketKeys.NICKNAME), packet.get(PacketKeys.MESSAGE)));
        // AMOUNT must be a decimal integer and DONATION_TYPE an exact constant name, such as
        // "CHAT". Otherwise parseInt or valueOf throws inside the scheduled task and no event is
        // fired.
        onPlatformPacket(PacketType.PLATFORM_DONATION(), (packet, player) -> new PlatformDonationEvent(platform(packet), player, packet.get(PacketKeys.BJ_ID),
                packet.get(PacketKeys.USER_ID), packet.get(PacketKeys.NICKNAME), Integer.parseInt(packet.get(PacketKeys.AMOUNT)),
                packet.get(PacketKeys.MESSAGE), SessionDonationMessage.DonationType.valueOf(packet.get(PacketKeys.DONATION_TYPE))));
        // Relay errors are logged as warnings and do not stop the plugin.
        network.onError(error -> getLogger().warning("relay: " + error.getMessage()));
        // The server starts last, so no client can reach it before the handlers above exist.
        network.startServer(port);
        getLogger().info("relay on port " + port);
    }

    @Override
    public void onDisable() {
        // The guard covers the case where onEnable failed before the network was created.
        if (network != null) {
            network.shutdown();
            network = null;
        }
    }

    private MapPacket credentials(MapPacket packet, PlatformType platformType) {
        // The section is the lower-cased enum name; for example, SOOP reads soop.client-id and
        // soop.client-secret. A missing key is sent as "".
        String section = platformType.name().toLowerCase(Locale.ROOT);
        return packet.put(PacketKeys.CLIENT_ID, getConfig().getString(section + ".client-id", ""))
                .put(PacketKeys.CLIENT_SECRET, getConfig().getString(section + ".client-secret", ""));
    }

    /**
     * The client connects with its player's name as session id; on the main thread, the event is
     * called for that player if online.
     */
    private void onPlatformPacket(MapPacket type, BiFunction<MapPacket, Player, Event> event) {
        // The session id is read on the network thread, but the player is looked up on the main
        // thread through runTask, where Bukkit calls are expected. A packet from a player who has
        // gone offline is dropped.
        network.onPacket(type.getPacketId(), (packet, session) -> {
            String playerName = session.getId();
            Bukkit.getScheduler().runTask(this, () -> {
                Player player = Bukkit.getPlayerExact(playerName);
                if (player != null) {
                    Bukkit.getPluginManager().callEvent(event.apply((MapPacket) packet, player));
                }
            });
        });
    }

    /**
     * The PLATFORM value must match a PlatformType name exactly, such as "CHZZK", or valueOf
     * throws.
     */
    private static PlatformType platform(MapPacket packet) {
        return PlatformType.valueOf(packet.get(PacketKeys.PLATFORM));
    }
}
