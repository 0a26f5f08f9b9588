package net.calmeren.sjdonation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.PlatformType;

class SJDonationTest {
    @Test
    void joiningAServerFillsTheCredentialsItAnswers() throws Exception {
        TestRelay relay = new TestRelay();
        relay.server.onPacket(PacketType.REQUEST_CREDENTIALS().getPacketId(), (packet, session) -> session.send(
                PacketType.CREDENTIALS_SOOP().put(PacketKeys.CLIENT_ID, "soop-id").put(PacketKeys.CLIENT_SECRET, "soop-secret")));
        ICredentials soop = PlatformType.SOOP.getCredentials();
        try {
            SJDonation.connect("127.0.0.1", "Steve");
            TestRelay.await(() -> "soop-secret".equals(soop.getClientSecret()));
            assertEquals("soop-id", soop.getClientId());
            assertNotNull(relay.server.getSession("Steve"));
        } finally {
            SJDonation.disconnect();
            relay.server.shutdown();
            soop.setClientId("");
            soop.setClientSecret("");
        }
    }
}
