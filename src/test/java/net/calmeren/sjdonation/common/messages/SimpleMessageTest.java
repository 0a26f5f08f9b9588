/*
 * Checks two pieces of shared formatting and state. A message starts with the coloured SJ-Donation
 * prefix naming the platform, and its arguments are filled in, so 8080 appears in the port
 * message. A platform's credentials count as empty until both the id and the secret are non-empty.
 */
package net.calmeren.sjdonation.common.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;
import net.calmeren.sjdonation.common.platforms.PlatformType;

import org.junit.jupiter.api.Test;

class SimpleMessageTest {
    @Test
    void getPutsTheColouredPlatformPrefixBeforeTheFormattedText() {
        assertEquals("§8[ §fSJ-Donation§7(§r§aCHZZK§7) §8] §f:: §r§c8080 포트를 이미 사용중입니다. 이 포트를 사용하는 프로그램을 먼저 종료해주세요.",
                SimpleMessage.PORT_ALREADY_BIND.get(PlatformType.CHZZK, 8080));
    }

    @Test
    void credentialsCountAsEmptyUntilIdAndSecretAreBothSet() {
        ICredentials credentials = PlatformType.YOUTUBE.getCredentials();
        try {
            // YouTube credentials are expected to start empty, so no other test may leave values
            // behind; the finally block clears them again for the same reason.
            assertTrue(PlatformType.YOUTUBE.isCredentialsEmpty());
            credentials.setClientId("id");
            // An id alone is not enough, and the credentials still count as empty.
            assertTrue(PlatformType.YOUTUBE.isCredentialsEmpty());
            credentials.setClientSecret("secret");
            assertFalse(PlatformType.YOUTUBE.isCredentialsEmpty());
        } finally {
            credentials.setClientId("");
            credentials.setClientSecret("");
        }
    }
}
