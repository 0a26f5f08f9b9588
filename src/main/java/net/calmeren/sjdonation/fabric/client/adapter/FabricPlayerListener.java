/*
 * Hooks the client's join and disconnect events. A join whose remote address is an
 * InetSocketAddress passes its host address and a name from client.field_1724 to
 * SJDonation.connect, then schedules auto-login with this listener's platforms. Any disconnect
 * calls SJDonation.disconnect. Subclasses fix the version string and the platform list, which
 * MinecraftVersion and MinecraftPlatform report back.
 */
package net.calmeren.sjdonation.fabric.client.adapter;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.calmeren.sjcore.common.manager.EventManager;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;

/**
 * Joining a server connects to its relay as the player and, 4 seconds later, auto-logs the player
 * into each platform; leaving closes the relay. The versions' listeners give their version and
 * platform classes.
 */
public abstract class FabricPlayerListener implements EventManager {
    private final String version;
    private final List<? extends IPlatform<class_746, ?>> platforms;

    /**
     * The same platform instances serve every join.
     */
    protected FabricPlayerListener(String version, List<? extends IPlatform<class_746, ?>> platforms) {
        this.version = version;
        this.platforms = platforms;
    }

    @Override
    public void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> onJoin(handler, client));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SJDonation.disconnect());
    }

    private void onJoin(class_634 handler, class_310 client) {
        SocketAddress address = handler.method_48296().method_10755();
        // Any other address type skips both the connect call and auto-login.
        if (address instanceof InetSocketAddress inetAddress) {
            SJDonation.connect(inetAddress.getAddress().getHostAddress(), client.field_1724.method_5477().method_10851());
            SJDonation.scheduleAutoLogin(client.field_1724, platforms);
        }
    }

    /**
     * It is empty, so the handlers added in register stay registered.
     */
    @Override
    public void unRegister() {
    }

    @Override
    public String MinecraftVersion() {
        return version;
    }

    @Override
    public String MinecraftPlatform() {
        return "fabric";
    }
}
