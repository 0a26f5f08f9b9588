package net.calmeren.sjdonation.common.platforms.impl;

import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;
import net.calmeren.sjdonation.common.platforms.AbstractPlatform;
import net.calmeren.sjdonation.common.platforms.LoginException;
import net.calmeren.sjdonation.common.platforms.PlatformChat;
import net.calmeren.sjdonation.common.platforms.PlatformHttp;
import net.calmeren.sjdonation.common.platforms.PlatformType;
import net.calmeren.sjdonation.common.platforms.chzzk.ChzzkEventSocket;

/**
 * CHZZK through its Open API: the account-interlock page, the token endpoint, the user's own
 * channel, a user session socket subscribed to CHAT and DONATION. The live check reads the
 * channel's live status. Hosts are the settings sjdonation.chzzk.auth-url, api-url and
 * service-url.
 */
public abstract class ChzzkPlatform<T> extends AbstractPlatform<T> {
    private static final long SOCKET_TIMEOUT_SECONDS = 10;

    @Override
    public PlatformType getPlatformType() {
        return PlatformType.CHZZK;
    }

    @Override
    protected int getDefaultCallbackPort() {
        return 8080;
    }

    private String apiUrl() {
        return setting("api-url", "https://openapi.chzzk.naver.com");
    }

    @Override
    protected String buildAuthorizeUrl(String clientId, String redirectUri, String state) {
        return setting("auth-url", "https://chzzk.naver.com") + "/account-interlock?"
                + PlatformHttp.query(PlatformHttp.form("clientId", clientId, "redirectUri", redirectUri, "state", state));
    }

    @Override
    protected TokenGrant exchangeCode(ICredentials credentials, String code, String state, String redirectUri) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("grantType", "authorization_code");
        body.addProperty("clientId", credentials.getClientId());
        body.addProperty("clientSecret", credentials.getClientSecret());
        body.addProperty("code", code);
        body.addProperty("state", state);
        JsonObject content = content(PlatformHttp.postJson(apiUrl() + "/auth/v1/token", null, body));
        return new TokenGrant(content.get("accessToken").getAsString(), content.get("expiresIn").getAsInt());
    }

    @Override
    protected String fetchBjId(String accessToken) throws Exception {
        return content(PlatformHttp.get(apiUrl() + "/open/v1/users/me", accessToken)).get("channelId").getAsString();
    }

    @Override
    protected PlatformChat openChat(String accessToken, String bjId) throws Exception {
        String liveUrl = setting("service-url", "https://api.chzzk.naver.com") + "/polling/v2/channels/" + PlatformHttp.encode(bjId) + "/live-status";
        JsonObject live = content(PlatformHttp.get(liveUrl, null));
        if (!live.has("status") || !live.get("status").getAsString().equals("OPEN")) {
            throw LoginException.notBroadcasting();
        }
        String sessionUrl = content(PlatformHttp.get(apiUrl() + "/open/v1/sessions/auth", accessToken)).get("url").getAsString();
        ChzzkEventSocket[] holder = new ChzzkEventSocket[1];
        ChzzkEventSocket socket = new ChzzkEventSocket(sessionUrl, (event, data) -> onEvent(holder[0], bjId, event, data));
        holder[0] = socket;
        try {
            String sessionKey = PlatformHttp.encode(socket.open(SOCKET_TIMEOUT_SECONDS));
            PlatformHttp.postJson(apiUrl() + "/open/v1/sessions/events/subscribe/chat?sessionKey=" + sessionKey, accessToken, null);
            PlatformHttp.postJson(apiUrl() + "/open/v1/sessions/events/subscribe/donation?sessionKey=" + sessionKey, accessToken, null);
        } catch (Exception e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    /** CHAT and DONATION events of the session socket, as the Open API documents their fields. */
    private void onEvent(PlatformChat chat, String bjId, String event, JsonObject data) {
        if (event.equals("CHAT")) {
            onChat(chat, bjId, data.get("senderChannelId").getAsString(),
                    data.getAsJsonObject("profile").get("nickname").getAsString(), data.get("content").getAsString());
        } else if (event.equals("DONATION")) {
            onDonation(chat, bjId, data.get("donatorChannelId").getAsString(), data.get("donatorNickname").getAsString(),
                    data.get("payAmount").getAsInt(), data.get("donationText").getAsString(), data.get("donationType").getAsString());
        }
    }

    private static JsonObject content(JsonObject response) throws LoginException {
        if (!response.has("content") || !response.get("content").isJsonObject()) {
            throw LoginException.failed(response.has("message") ? String.valueOf(response.get("message")) : "no content");
        }
        return response.getAsJsonObject("content");
    }
}
