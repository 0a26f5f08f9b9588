/*
 * Keeps one access token record in memory and mirrors it to a pretty-printed JSON file at the path
 * given to the constructor, using Gson. The constructor loads the file right away. After that,
 * saveToken, updateToken and updateExpiresIn change the in-memory TokenInfo and rewrite the whole
 * file. Expiry is measured in epoch seconds from createdAt. A missing or unreadable file gives an
 * empty record with expiresIn 0, which counts as expired at once.
 */
package net.calmeren.sjdonation.common.platforms;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;

import net.calmeren.sjcore.libs.google.gson.Gson;
import net.calmeren.sjcore.libs.google.gson.GsonBuilder;
import net.calmeren.sjcore.libs.google.gson.JsonParseException;
import net.calmeren.sjdonation.common.SJDonation;

public class AccessTokenManager {
    /**
     * Gson builds this through the no-arg constructor and then overwrites fields from the JSON, so
     * a file without createdAt keeps the load time.
     */
    public static class TokenInfo {
        private String token;
        private int expiresIn;
        private String bjId;
        private long createdAt;

        public TokenInfo() {
            this.createdAt = Instant.now().getEpochSecond();
        }

        public TokenInfo(String token, int expiresIn, String bjId) {
            this();
            this.token = token;
            this.expiresIn = expiresIn;
            this.bjId = bjId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }

        /**
         * Example: createdAt 1000 and expiresIn 3600 give expired once now reaches 4600. An
         * expiresIn of 0 or -1 is expired immediately.
         */
        public boolean isExpired() {
            long currentTime = Instant.now().getEpochSecond();
            long tokenAge = currentTime - createdAt;
            return tokenAge >= expiresIn;
        }

        /**
         * Clamped at zero. With the same numbers and now 2000, this returns 2600, and past 4600 it
         * returns 0 rather than a negative value.
         */
        public long getRemainingTime() {
            long currentTime = Instant.now().getEpochSecond();
            long tokenAge = currentTime - createdAt;
            return Math.max(0, expiresIn - tokenAge);
        }

        @Override
        public String toString() {
            // bjId is not included.
            return "TokenInfo{" + "token='" + token + '\'' + ", expiresIn=" + expiresIn + ", createdAt=" + createdAt + '}';
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public String getBjId() {
            return bjId;
        }

        public void setBjId(String bjId) {
            this.bjId = bjId;
        }
    }
    private final Gson gson;
    private final String filePath;

    /**
     * Can be null if Gson reads an empty file, because fromJson returns null at end of input; the
     * update methods guard against this.
     */
    private TokenInfo tokenInfo;

    public AccessTokenManager(String filePath) {
        this.filePath = filePath;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        loadToken();
    }

    public void saveToken(String token, int expiresIn, String bjId) {
        this.tokenInfo = new TokenInfo(token, expiresIn, bjId);
        saveToFile();
    }

    /**
     * FileWriter truncates the file before writing. An IOException is only logged, so memory and
     * disk can then differ.
     */
    private void saveToFile() {
        try (FileWriter writer = new FileWriter(filePath)) {
            gson.toJson(tokenInfo, writer);
        } catch (IOException e) {
            SJDonation.getLogger().error("토큰 정보 저장 중 오류 발생: " + e.getMessage());
        }
    }

    /**
     * Replaces the in-memory record on every call, including with the empty placeholder when the
     * file is absent or fails to parse.
     */
    public TokenInfo loadToken() {
        File tokenFile = new File(filePath);
        if (!tokenFile.exists()) {
            this.tokenInfo = new TokenInfo("", 0, "");
            return tokenInfo;
        }

        try (FileReader reader = new FileReader(tokenFile)) {
            this.tokenInfo = gson.fromJson(reader, TokenInfo.class);
            return tokenInfo;
        } catch (IOException | JsonParseException e) {
            SJDonation.getLogger().error("토큰 정보 로드 중 오류 발생: " + e.getMessage());
            this.tokenInfo = new TokenInfo("", 0, "");
            return tokenInfo;
        }
    }

    public TokenInfo reloadToken() {
        return loadToken();
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Resets createdAt so the expiry window restarts from now.
     */
    public void updateToken(String newToken) {
        if (tokenInfo == null) {
            this.tokenInfo = new TokenInfo(newToken, 0, "");
        } else {
            tokenInfo.setToken(newToken);
            tokenInfo.setCreatedAt(Instant.now().getEpochSecond());
        }
        saveToFile();
    }

    /**
     * Unlike updateToken, this leaves createdAt alone, so the new lifetime counts from the
     * original creation time.
     */
    public void updateExpiresIn(int newExpiresIn) {
        if (tokenInfo == null) {
            this.tokenInfo = new TokenInfo("", newExpiresIn, "");
        } else {
            tokenInfo.setExpiresIn(newExpiresIn);
        }
        saveToFile();
    }
}
