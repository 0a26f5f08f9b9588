/*
 * Starts the Forge entrypoint as 1.16.5 and checks that the v1_16_5 command manager class fails to
 * load with a LinkageError, while the client listener still works. A LoggedInEvent must join the
 * TestRelay as Steve, and then both CHZZK and SOOP must show a click-to-login line that opens a
 * URL. A LoggedOutEvent must drop SJDonation's relay and end the server's session. Beforehand,
 * each platform is logged out, its token cleared and its callback port set; the relay answers
 * credential requests for both platforms.
 */
package net.calmeren.sjdonation.forge;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.TestRelay;
import net.calmeren.sjdonation.common.messages.SimpleMessage;
import net.calmeren.sjdonation.common.multiloader.SJForgeLoader;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms.ForgeChzzkImpl;
import net.calmeren.sjdonation.forge.client.adapter.versions.v1_16_5.platforms.ForgeSoopImpl;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.network.play.ClientPlayNetHandler;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

class ForgeStartTest {
    @Test
    void onForge1165TheListenerJoinsTheRelayLogsInAndLeavesAlthoughTheCommandClassFails() throws Exception {
        List<IPlatform<ClientPlayerEntity, ?>> platforms = List.of(new ForgeChzzkImpl(), new ForgeSoopImpl());
        for (IPlatform<ClientPlayerEntity, ?> platform : platforms) {
            platform.logOut();
            platform.clearAccessToken();
            // With Locale.ROOT, the enum name lowercases the same in any default locale, so CHZZK
            // gives "sjdonation.chzzk.callback-port".
            String key = platform.getPlatformType().name().toLowerCase(Locale.ROOT);
            System.setProperty("sjdonation." + key + ".callback-port", String.valueOf(TestRelay.freePort()));
        }
        TestRelay relay = new TestRelay();
        // send returns the session, so both credential packets are sent in one chained expression.
        relay.server.onPacket(PacketType.REQUEST_CREDENTIALS().getPacketId(), (packet, session) -> session
                .send(PacketType.CREDENTIALS_CHZZK().put(PacketKeys.CLIENT_ID, "chzzk-id").put(PacketKeys.CLIENT_SECRET, "chzzk-secret"))
                .send(PacketType.CREDENTIALS_SOOP().put(PacketKeys.CLIENT_ID, "soop-id").put(PacketKeys.CLIENT_SECRET, "soop-secret")));
        List<ITextComponent> chat = new CopyOnWriteArrayList<>();
        ClientPlayerEntity player = new ClientPlayerEntity("Steve", new ClientPlayNetHandler(new CommandDispatcher<>()), chat::add);
        // If the relay port property is unset, Integer.getInteger returns null and unboxing it
        // throws a NullPointerException.
        InetSocketAddress server = new InetSocketAddress("127.0.0.1", Integer.getInteger("sjdonation.relay.port"));
        try {
            // The version property must be set before SJDonationForge is constructed.
            System.setProperty("fml.mcVersion", "1.16.5");
            new SJDonationForge();
            assertThrows(LinkageError.class, () -> Class.forName(SJForgeLoader.v1_16_5.getCommandManagerClass()));

            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedInEvent(player, new NetworkManager(server)));
            // Waits until the relay holds a session named Steve, the player's name.
            TestRelay.await(() -> relay.server.getSession("Steve") != null);
            for (IPlatform<ClientPlayerEntity, ?> platform : platforms) {
                String line = SimpleMessage.CLICK_TO_LOGIN.get(platform.getPlatformType());
                // Waits for each platform's login line, then checks through the component's
                // toString that the line carries an OPEN_URL click with an http URL.
                TestRelay.await(() -> chat.stream().anyMatch(text -> text.getString().equals(line)));
                assertTrue(chat.stream().anyMatch(text -> text.toString().startsWith(line + "  [OPEN_URL http")), chat::toString);
            }

            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent());
            // The relay reference is null right after the event, but the server sees the session
            // close later, so the session count is awaited.
            assertNull(SJDonation.getRelay());
            TestRelay.await(() -> relay.server.getSessionCount() == 0);
        } finally {
            // Stops both platforms' HTTP servers and the relay, whatever the outcome.
            platforms.forEach(IPlatform::shutDownHttp);
            relay.server.shutdown();
        }
    }
}
