package net.calmeren.sjdonation.common.platforms.impl;

import java.net.URI;
import java.util.Locale;

import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;
import net.calmeren.sjdonation.common.platforms.AbstractPlatform;
import net.calmeren.sjdonation.common.platforms.LoginException;
import net.calmeren.sjdonation.common.platforms.PlatformChat;
import net.calmeren.sjdonation.common.platforms.PlatformHttp;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.soop.SoopChatSocket;

/**
 * SOOP through its Open API: the authorize page (/auth/code, which returns no state), the token
 * endpoint (/auth/token), the broadcast check (/validate/live/status: the user's id and whether
 * it is streaming), then the channel's chat server from the player's live API and its chat
 * socket, whose chat lines (0005) and balloons (0018) are relayed. Hosts are the settings
 * sjdonation.soop.api-url and live-url; sjdonation.soop.chat-scheme is the chat socket's scheme.
 */
public abstract class SoopPlatform<T> extends AbstractPlatform<T> {
    private static final long SOCKET_TIMEOUT_SECONDS = 10;

    @Override
    public PlatformType getPlatformType() {
        return PlatformType.SOOP;
    }

    @Override
    protected int getDefaultCallbackPort() {
        return 8081;
    }

    @Override
    protected boolean returnsState() {
        return false;
    }

    private String apiUrl() {
        return setting("api-url", "https://openapi.sooplive.co.kr");
    }

    @Override
    protected String buildAuthorizeUrl(String clientId, String redirectUri, String state) {
        return apiUrl() + "/auth/code?" + PlatformHttp.query(PlatformHttp.form("client_id", clientId, "redirect_uri", redirectUri, "response_type", "code", "state", state));
    }

    @Override
    protected TokenGrant exchangeCode(ICredentials credentials, String code, String state, String redirectUri) throws Exception {
        JsonObject token = PlatformHttp.postForm(apiUrl() + "/auth/token", PlatformHttp.form("grant_type", "authorization_code", "client_id", credentials.getClientId(),
                "client_secret", credentials.getClientSecret(), "redirect_uri", redirectUri, "code", code));
        if (!token.has("access_token") || !token.has("expires_in")) {
            throw LoginException.failed(token.has("error") ? String.valueOf(token.get("error")) : "no access_token");
        }
        return new TokenGrant(token.get("access_token").getAsString(), token.get("expires_in").getAsInt());
    }

    /** The user's id from the broadcast check; it is not given while the user is not broadcasting. */
    @Override
    protected String fetchBjId(String accessToken) throws Exception {
        JsonObject status = liveStatus(accessToken);
        if (!status.has("user_id")) {
            throw isStreaming(status) ? LoginException.failed("no user_id") : LoginException.notBroadcasting();
        }
        return status.get("user_id").getAsString();
    }

    @Override
    protected PlatformChat openChat(String accessToken, String bjId) throws Exception {
        if (!isStreaming(liveStatus(accessToken))) {
            throw LoginException.notBroadcasting();
        }
        String liveUrl = setting("live-url", "https://live.sooplive.co.kr") + "/afreeca/player_live_api.php?bjid=" + PlatformHttp.encode(bjId);
        JsonObject channel = PlatformHttp.postForm(liveUrl, PlatformHttp.form("bid", bjId, "type", "live", "player_type", "html5")).getAsJsonObject("CHANNEL");
        if (channel == null || !channel.has("RESULT") || channel.get("RESULT").getAsInt() != 1) {
            throw LoginException.notBroadcasting();
        }
        URI uri = URI.create(setting("chat-scheme", "wss") + "://" + channel.get("CHDOMAIN").getAsString().toLowerCase(Locale.ROOT) + ":"
                + (channel.get("CHPT").getAsInt() + 1) + "/Websocket/" + PlatformHttp.encode(bjId));
        SoopChatSocket[] holder = new SoopChatSocket[1];
        holder[0] = new SoopChatSocket(uri, channel.get("CHATNO").getAsString(), (service, fields) -> onFrame(holder[0], bjId, service, fields));
        holder[0].open(SOCKET_TIMEOUT_SECONDS);
        return holder[0];
    }

    /** Chat lines (message, user id, …, nickname) and balloons (bj id, user id, nickname, count). */
    private void onFrame(PlatformChat chat, String bjId, String service, String[] fields) {
        if (service.equals(SoopChatSocket.CHAT)) {
            onChat(chat, bjId, userId(fields[2]), fields[6], fields[1]);
        } else if (service.equals(SoopChatSocket.BALLOON)) {
            onDonation(chat, bjId, userId(fields[2]), fields[3], Integer.parseInt(fields[4]), "", "CHAT");
        }
    }

    /** A user logged in more than once has "(n)" after the id. */
    private static String userId(String field) {
        return field.replaceFirst("\\(\\d+\\)$", "");
    }

    /** data of /validate/live/status: user_id and status (streaming or streamend). */
    private JsonObject liveStatus(String accessToken) throws Exception {
        JsonObject json = PlatformHttp.postForm(apiUrl() + "/validate/live/status", PlatformHttp.form("access_token", accessToken));
        if (!json.has("result") || json.get("result").getAsInt() != 1 || !json.has("data")) {
            throw json.has("result") && json.get("result").getAsInt() < 0 ? LoginException.refused() : LoginException.failed(String.valueOf(json.get("msg")));
        }
        return json.getAsJsonObject("data");
    }

    private static boolean isStreaming(JsonObject status) {
        return status.has("status") && status.get("status").getAsString().equals("streaming");
    }
}
