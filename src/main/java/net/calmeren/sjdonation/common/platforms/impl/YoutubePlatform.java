package net.calmeren.sjdonation.common.platforms.impl;

import net.calmeren.sjcore.libs.google.gson.JsonArray;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;
import net.calmeren.sjdonation.common.platforms.AbstractPlatform;
import net.calmeren.sjdonation.common.platforms.LoginException;
import net.calmeren.sjdonation.common.platforms.PlatformChat;
import net.calmeren.sjdonation.common.platforms.PlatformHttp;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.youtube.YoutubeLiveChat;

/**
 * YouTube through Google's OAuth 2.0 for web server applications (authorization code, read-only
 * scope) and the YouTube Data API v3: the user's own channel id is the bjId, the user's active
 * live broadcast gives the live chat id, and the live chat is read page by page. Text messages
 * are chat, Super Chats donations of amountMicros / 1,000,000 in the Super Chat's currency. Hosts
 * are the settings sjdonation.youtube.auth-url, token-url and api-url.
 */
public abstract class YoutubePlatform<T> extends AbstractPlatform<T> {
    private static final String SCOPE = "https://www.googleapis.com/auth/youtube.readonly";

    @Override
    public PlatformType getPlatformType() {
        return PlatformType.YOUTUBE;
    }

    @Override
    protected int getDefaultCallbackPort() {
        return 8082;
    }

    private String apiUrl() {
        return setting("api-url", "https://www.googleapis.com") + "/youtube/v3";
    }

    @Override
    protected String buildAuthorizeUrl(String clientId, String redirectUri, String state) {
        return setting("auth-url", "https://accounts.google.com") + "/o/oauth2/v2/auth?" + PlatformHttp.query(PlatformHttp.form("client_id", clientId,
                "redirect_uri", redirectUri, "response_type", "code", "scope", SCOPE, "state", state, "access_type", "online"));
    }

    @Override
    protected TokenGrant exchangeCode(ICredentials credentials, String code, String state, String redirectUri) throws Exception {
        JsonObject token = PlatformHttp.postForm(setting("token-url", "https://oauth2.googleapis.com") + "/token", PlatformHttp.form("code", code,
                "client_id", credentials.getClientId(), "client_secret", credentials.getClientSecret(), "redirect_uri", redirectUri,
                "grant_type", "authorization_code"));
        return new TokenGrant(token.get("access_token").getAsString(), token.get("expires_in").getAsInt());
    }

    @Override
    protected String fetchBjId(String accessToken) throws Exception {
        JsonArray channels = PlatformHttp.get(apiUrl() + "/channels?part=id&mine=true", accessToken).getAsJsonArray("items");
        if (channels == null || channels.isEmpty()) {
            throw LoginException.failed("no YouTube channel");
        }
        return channels.get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The active broadcast of the token's user (broadcastStatus=active filters to the user's own). */
    @Override
    protected PlatformChat openChat(String accessToken, String bjId) throws Exception {
        JsonArray broadcasts = PlatformHttp.get(apiUrl() + "/liveBroadcasts?part=snippet&broadcastStatus=active&broadcastType=all",
                accessToken).getAsJsonArray("items");
        JsonObject snippet = broadcasts == null || broadcasts.isEmpty() ? null : broadcasts.get(0).getAsJsonObject().getAsJsonObject("snippet");
        if (snippet == null || !snippet.has("liveChatId")) {
            throw LoginException.notBroadcasting();
        }
        String messagesUrl = apiUrl() + "/liveChat/messages?liveChatId=" + PlatformHttp.encode(snippet.get("liveChatId").getAsString())
                + "&part=snippet,authorDetails";
        YoutubeLiveChat[] holder = new YoutubeLiveChat[1];
        holder[0] = new YoutubeLiveChat(messagesUrl, accessToken, item -> onMessage(holder[0], bjId, item));
        holder[0].open();
        return holder[0];
    }

    /** A liveChatMessage: textMessageEvent is chat, superChatEvent a donation; other types are not relayed. */
    private void onMessage(PlatformChat chat, String bjId, JsonObject item) {
        JsonObject snippet = item.getAsJsonObject("snippet");
        JsonObject author = item.getAsJsonObject("authorDetails");
        String type = snippet.get("type").getAsString();
        if (type.equals("textMessageEvent")) {
            onChat(chat, bjId, author.get("channelId").getAsString(), author.get("displayName").getAsString(),
                    snippet.getAsJsonObject("textMessageDetails").get("messageText").getAsString());
        } else if (type.equals("superChatEvent")) {
            JsonObject details = snippet.getAsJsonObject("superChatDetails");
            onDonation(chat, bjId, author.get("channelId").getAsString(), author.get("displayName").getAsString(),
                    (int) (details.get("amountMicros").getAsLong() / 1_000_000),
                    details.has("userComment") ? details.get("userComment").getAsString() : "", "CHAT");
        }
    }
}
