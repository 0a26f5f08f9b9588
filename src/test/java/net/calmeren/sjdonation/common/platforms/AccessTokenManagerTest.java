/*
 * Tests AccessTokenManager against JSON files in a temporary folder. A saved token, channel and
 * lifetime can be read back by a new manager on the same file. Clearing a token through an
 * IPlatform leaves it expired both in memory and on disk. A missing file or a truncated file loads
 * as an expired, empty token instead of failing.
 */
package net.calmeren.sjdonation.common.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.calmeren.sjdonation.common.platforms.interfaces.IPlatform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessTokenManagerTest {
    @TempDir
    Path dir;

    @Test
    void savedTokenIsLoadedByANewManager() {
        String file = dir.resolve("CHZZK.json").toString();
        // A lifetime of 3600 keeps the token unexpired for the reading that follows.
        new AccessTokenManager(file).saveToken("token-1", 3600, "channel-1");

        AccessTokenManager.TokenInfo loaded = new AccessTokenManager(file).getTokenInfo();
        assertEquals("token-1", loaded.getToken());
        assertEquals("channel-1", loaded.getBjId());
        assertFalse(loaded.isExpired());
    }

    @Test
    void clearedTokenCountsAsExpired() {
        AccessTokenManager manager = new AccessTokenManager(dir.resolve("SOOP.json").toString());
        manager.saveToken("token-2", 3600, "channel-2");
        // This anonymous platform implements only the abstract members, so clearAccessToken runs
        // its default body against this manager.
        IPlatform<Object, Object> platform = new IPlatform<>() {
            public boolean login() { return false; }
            public boolean isLogined() { return false; }
            public boolean logOut() { return false; }
            public PlatformType getPlatformType() { return PlatformType.SOOP; }
            public AccessTokenManager getAccessTokenManager() { return manager; }
        };

        platform.clearAccessToken();
        assertTrue(manager.getTokenInfo().isExpired());
        // reloadToken reads the file again, which shows the clear reached the file and not just
        // the cached info.
        assertTrue(manager.reloadToken().isExpired());
    }

    @Test
    void missingFileLoadsAsExpired() {
        AccessTokenManager manager = new AccessTokenManager(dir.resolve("missing.json").toString());
        assertTrue(manager.getTokenInfo().isExpired());
        assertEquals("", manager.getTokenInfo().getToken());
    }

    @Test
    void fileCutShortLoadsAsExpired() throws Exception {
        // The JSON stops partway through the expiresIn number, so parsing fails and the manager
        // falls back to an empty, expired token.
        Path file = Files.writeString(dir.resolve("CHZZK.json"), "{\n  \"token\": \"abc\",\n  \"expiresIn\": 36");
        AccessTokenManager manager = new AccessTokenManager(file.toString());
        assertTrue(manager.getTokenInfo().isExpired());
        assertEquals("", manager.getTokenInfo().getToken());
    }
}
