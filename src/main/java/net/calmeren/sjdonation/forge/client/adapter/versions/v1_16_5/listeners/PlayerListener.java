package net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.listeners;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.calmeren.sjcore.common.manager.EventManager;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms.ForgeChzzkImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms.ForgeSoopImpl;

/**
 * Joining a server joins its relay as the player and, 4 seconds later, logs CHZZK and SOOP in with
 * their saved tokens; leaving the server leaves the relay and drops a pending auto-login. 1.16.5 has no YouTube class.
 */
public class PlayerListener implements EventManager {
    @Override
    public void register() {
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerJoin);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerQuit);
    }

    @Override
    public void unRegister() {
    }

    private void onPlayerJoin(ClientPlayerNetworkEvent.LoggedInEvent event) {
        SocketAddress address = event.getNetworkManager().func_74430_c();
        if (address instanceof InetSocketAddress inetSocket) {
            ClientPlayerEntity player = event.getPlayer();
            SJDonation.connect(inetSocket.getAddress().getHostAddress(), player.func_195047_I_());
            SJDonation.scheduleAutoLogin(player, List.of(new ForgeChzzkImpl(), new ForgeSoopImpl()));
        }
    }

    private void onPlayerQuit(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        SJDonation.disconnect();
    }

    @Override
    public String MinecraftVersion() {
        return "1.16.5";
    }

    @Override
    public String MinecraftPlatform() {
        return "forge";
    }
}
