// Stand-in for Forge's ClientPlayerNetworkEvent: logging in and out, as 1.16.5/1.18.2 name them (LoggedInEvent, LoggedOutEvent) and as 1.20.1 does (LoggingIn, LoggingOut).
package net.minecraftforge.client.event;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.NetworkManager;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** 1.16.5: the player and its network manager. */
    public static class LoggedInEvent extends ClientPlayerNetworkEvent {
        /**
         * Forge's 1.16.5 LoggedInEvent also carries the player controller, which this stub has no
         * field for.
         */
        private final ClientPlayerEntity player;
        private final NetworkManager networkManager;

        public LoggedInEvent(ClientPlayerEntity player, NetworkManager networkManager) {
            this.player = player;
            this.networkManager = networkManager;
        }

        public ClientPlayerEntity getPlayer() {
            return player;
        }

        public NetworkManager getNetworkManager() {
            return networkManager;
        }
    }

    public static class LoggedOutEvent extends ClientPlayerNetworkEvent {
    }

    /** 1.20.1: the player and its connection. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        /**
         * Forge's 1.20.1 LoggingIn also carries the multiplayer game mode, which is absent here.
         */
        private final LocalPlayer player;
        private final Connection connection;

        public LoggingIn(LocalPlayer player, Connection connection) {
            this.player = player;
            this.connection = connection;
        }

        public LocalPlayer getPlayer() {
            return player;
        }

        public Connection getConnection() {
            return connection;
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
