// Stand-in for Google's OAuth 2.0 endpoints and the YouTube Data API v3 subset the mod reads (channels, liveBroadcasts, liveChat/messages), on localhost.
package stubs.platforms;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.calmeren.sjcore.libs.google.gson.JsonArray;
import net.calmeren.sjcore.libs.google.gson.JsonObject;

/**
 * One registered OAuth client (id and secret) and one streamer's channel. The authorize page
 * consents at once and redirects with a code; codes, access tokens, live chat ids and page
 * tokens are answered only when this service issued them. While live, the channel has one active
 * broadcast whose live chat holds the messages the operator types; going live again opens a new
 * broadcast and chat, the old chat answers liveChatEnded.
 */
public class YoutubeService implements PlatformService {
    private static final String SCOPE = "https://www.googleapis.com/auth/youtube.readonly";
    private static final int FIRST_PAGE_MAX = 75;

    private final String clientId;
    private final String clientSecret;
    private final String channelName;
    private final String channelId;
    private final int pollingIntervalMillis;

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, LiveChat> chats = new ConcurrentHashMap<>();
    private volatile LiveChat live;
    private HttpServer http;

    /** A broadcast's live chat: its messages, oldest first, and the page tokens issued for it. */
    private static final class LiveChat {
        private final String broadcastId = UUID.randomUUID().toString().substring(0, 11);
        private final String id = "Cg0KC" + UUID.randomUUID().toString().replace("-", "");
        private final String startedAt = Instant.now().toString();
        private final List<JsonObject> messages = new ArrayList<>();
        private final Map<String, Integer> pageTokens = new ConcurrentHashMap<>();
        private volatile boolean ended;
    }

    public YoutubeService(String clientId, String clientSecret, String channelName, int pollingIntervalMillis) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.channelName = channelName;
        this.channelId = idOf(channelName);
        this.pollingIntervalMillis = pollingIntervalMillis;
        setLive(true);
    }

    /** A channel id derived from a name, as YouTube's look: "UC" and 22 URL-safe base64 characters. */
    public static String idOf(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        return "UC" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public int start(int port) throws IOException {
        http = StubHttp.serve(port, Map.of("/o/oauth2/v2/auth", this::authorize, "/token", this::token,
                "/youtube/v3/channels", this::channels, "/youtube/v3/liveBroadcasts", this::broadcasts,
                "/youtube/v3/liveChat/messages", this::messages));
        return http.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    @Override
    public String settings(int port) {
        String base = "http://localhost:" + port;
        return "-Dsjdonation.youtube.auth-url=" + base + " -Dsjdonation.youtube.token-url=" + base
                + " -Dsjdonation.youtube.api-url=" + base + "\n(client id " + clientId + ", secret " + clientSecret
                + ", channel " + channelName + " " + channelId + ", chat polled every " + pollingIntervalMillis + " ms)";
    }

    @Override
    public String commands() {
        return "chat <viewer> <message>, superchat <viewer> <amount> <message>, live on|off";
    }

    @Override
    public String command(String line) {
        String[] words = line.split(" ", 4);
        try {
            switch (words[0]) {
                case "chat":
                    return chat(words[1], line.split(" ", 3)[2]);
                case "superchat":
                    return superChat(words[1], Integer.parseInt(words[2]), words.length > 3 ? words[3] : "");
                case "live":
                    setLive(words[1].equals("on"));
                    return channelName + " is " + (live != null ? "live, chat " + live.id : "not live");
                default:
                    return "unknown command: " + words[0];
            }
        } catch (RuntimeException e) {
            return "usage: " + commands().replace(", ", " | ");
        }
    }

    /** On: a new active broadcast with its own live chat, unless one is live. Off: the live chat ends. */
    public synchronized void setLive(boolean on) {
        if (on && live == null) {
            live = new LiveChat();
            chats.put(live.id, live);
        } else if (!on && live != null) {
            live.ended = true;
            live = null;
        }
    }

    /** Posts a viewer's text message to the live chat; returns what the operator is told. */
    public String chat(String viewer, String message) {
        JsonObject details = new JsonObject();
        details.addProperty("messageText", message);
        return post(viewer, "textMessageEvent", "textMessageDetails", details, message);
    }

    /** Posts a viewer's Super Chat of amount won to the live chat; returns what the operator is told. */
    public String superChat(String viewer, int amount, String comment) {
        String display = "₩" + String.format("%,d", amount);
        JsonObject details = new JsonObject();
        details.addProperty("amountMicros", String.valueOf(amount * 1_000_000L));
        details.addProperty("currency", "KRW");
        details.addProperty("amountDisplayString", display);
        details.addProperty("userComment", comment);
        return post(viewer, "superChatEvent", "superChatDetails", details, display + " from " + viewer + ": " + comment);
    }

    private String post(String viewer, String type, String detailsKey, JsonObject details, String displayMessage) {
        LiveChat chat = live;
        if (chat == null) {
            return "not live: no live chat to post to";
        }
        JsonObject snippet = new JsonObject();
        snippet.addProperty("type", type);
        snippet.addProperty("liveChatId", chat.id);
        snippet.addProperty("authorChannelId", idOf(viewer));
        snippet.addProperty("publishedAt", Instant.now().toString());
        snippet.addProperty("hasDisplayContent", true);
        snippet.addProperty("displayMessage", displayMessage);
        snippet.add(detailsKey, details);
        JsonObject author = new JsonObject();
        author.addProperty("channelId", idOf(viewer));
        author.addProperty("channelUrl", "http://www.youtube.com/channel/" + idOf(viewer));
        author.addProperty("displayName", viewer);
        // authorDetails lacks fields YouTube sends, such as profileImageUrl, isVerified,
        // isChatModerator and isChatSponsor.
        author.addProperty("isChatOwner", false);
        JsonObject message = new JsonObject();
        message.addProperty("kind", "youtube#liveChatMessage");
        message.addProperty("id", UUID.randomUUID().toString());
        message.add("snippet", snippet);
        message.add("authorDetails", author);
        synchronized (chat.messages) {
            chat.messages.add(message);
            return type + " #" + chat.messages.size() + " in live chat " + chat.id;
        }
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubHttp.query(exchange);
        String redirectUri = query.get("redirect_uri");
        // Any redirect_uri is accepted and stored with the code, unlike Google, which refuses a
        // redirect URI not registered for the client with redirect_uri_mismatch; the scope must
        // include youtube.readonly here, whereas Google also grants the other YouTube scopes.
        if (!clientId.equals(query.get("client_id")) || redirectUri == null || !"code".equals(query.get("response_type"))
                || !String.valueOf(query.get("scope")).contains(SCOPE)) {
            StubHttp.send(exchange, 400, "text/plain; charset=utf-8", "Error 400: invalid_request (client, redirect_uri, response_type or scope)");
            return;
        }
        String code = "4/" + UUID.randomUUID();
        codes.put(code, redirectUri);
        log("authorized " + channelName + ", code sent to " + redirectUri);
        StubHttp.redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&scope=" + URLEncoder.encode(SCOPE, StandardCharsets.UTF_8)
                + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8));
    }

    /** The token endpoint: a form with the code, client, redirect URI and grant type. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubHttp.decode(StubHttp.body(exchange));
        JsonObject answer = new JsonObject();
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            log("refused a token request: invalid_client");
            answer.addProperty("error", "invalid_client");
            StubHttp.json(exchange, 401, answer);
            return;
        }
        String code = form.get("code");
        String redirectUri = code == null ? null : codes.remove(code);
        // Only the authorization_code grant is served, so a refresh_token grant, which Google's
        // token endpoint accepts, gets invalid_grant here; the answer also never carries a
        // refresh_token.
        if (!"authorization_code".equals(form.get("grant_type")) || redirectUri == null || !redirectUri.equals(form.get("redirect_uri"))) {
            log("refused a token request: invalid_grant");
            answer.addProperty("error", "invalid_grant");
            StubHttp.json(exchange, 400, answer);
            return;
        }
        String accessToken = "ya29." + UUID.randomUUID();
        tokens.put(accessToken, channelId);
        log("code exchanged for a token");
        answer.addProperty("access_token", accessToken);
        answer.addProperty("expires_in", 3599);
        answer.addProperty("scope", SCOPE);
        answer.addProperty("token_type", "Bearer");
        StubHttp.json(exchange, 200, answer);
    }

    private void channels(HttpExchange exchange) throws IOException {
        String channel = channelOrRefuse(exchange);
        if (channel == null) {
            return;
        }
        // Only mine=true is served and part is not read, unlike the YouTube Data API, which
        // requires part, also lists channels by id or handle and fills the sections part names;
        // the item here carries only kind and id.
        if (!"true".equals(StubHttp.query(exchange).get("mine"))) {
            error(exchange, 400, "missingRequiredParameter", "Only mine=true is served here.");
            return;
        }
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#channel");
        item.addProperty("id", channel);
        StubHttp.json(exchange, 200, list("youtube#channelListResponse", item));
    }

    /** liveBroadcasts.list with the broadcastStatus filter: the token's user's live broadcast when active. */
    private void broadcasts(HttpExchange exchange) throws IOException {
        String channel = channelOrRefuse(exchange);
        if (channel == null) {
            return;
        }
        Map<String, String> query = StubHttp.query(exchange);
        if (!query.containsKey("broadcastStatus") || query.containsKey("mine") || query.containsKey("id")) {
            error(exchange, 400, "incompatibleParameters", "Specify exactly one filter; broadcastStatus is served here.");
            return;
        }
        LiveChat chat = live;
        // Only an active broadcast is ever listed: broadcastStatus all answers an empty list even
        // while live, unlike YouTube, where all includes the active broadcast, and upcoming or
        // completed broadcasts never appear.
        if (chat == null || !query.get("broadcastStatus").equals("active")) {
            StubHttp.json(exchange, 200, list("youtube#liveBroadcastListResponse", null));
            return;
        }
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", chat.startedAt);
        snippet.addProperty("channelId", channel);
        snippet.addProperty("title", channelName + " live");
        snippet.addProperty("actualStartTime", chat.startedAt);
        snippet.addProperty("liveChatId", chat.id);
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#liveBroadcast");
        item.addProperty("id", chat.broadcastId);
        item.add("snippet", snippet);
        StubHttp.json(exchange, 200, list("youtube#liveBroadcastListResponse", item));
    }

    /** liveChatMessages.list: without pageToken the recent history, with one the messages since that page. */
    private void messages(HttpExchange exchange) throws IOException {
        if (channelOrRefuse(exchange) == null) {
            return;
        }
        Map<String, String> query = StubHttp.query(exchange);
        // A missing liveChatId becomes the string "null" and so answers 404 liveChatNotFound,
        // unlike the YouTube Data API, which answers a missing required parameter with 400; part
        // and maxResults are not read.
        LiveChat chat = chats.get(String.valueOf(query.get("liveChatId")));
        String pageToken = query.get("pageToken");
        if (chat == null) {
            error(exchange, 404, "liveChatNotFound", "The live chat that you are trying to retrieve cannot be found.");
        } else if (chat.ended) {
            error(exchange, 403, "liveChatEnded", "The specified live chat is no longer live.");
        } else if (pageToken != null && !chat.pageTokens.containsKey(pageToken)) {
            error(exchange, 400, "pageTokenInvalid", "The page token is not valid.");
        } else {
            // The page carries only kind, items, nextPageToken and pollingIntervalMillis, without
            // the etag and pageInfo that YouTube's list responses include.
            JsonObject page = list("youtube#liveChatMessageListResponse", null);
            synchronized (chat.messages) {
                int size = chat.messages.size();
                int from = pageToken == null ? Math.max(0, size - FIRST_PAGE_MAX) : chat.pageTokens.get(pageToken);
                chat.messages.subList(from, size).forEach(page.getAsJsonArray("items")::add);
                if (from < size) {
                    log((size - from) + " message(s) read from live chat " + chat.id + (pageToken == null ? " (first page)" : ""));
                }
                String next = Base64.getUrlEncoder().withoutPadding().encodeToString((chat.id + ":" + size).getBytes(StandardCharsets.UTF_8));
                chat.pageTokens.putIfAbsent(next, size);
                page.addProperty("nextPageToken", next);
            }
            page.addProperty("pollingIntervalMillis", pollingIntervalMillis);
            StubHttp.json(exchange, 200, page);
        }
    }

    /** The channel of the request's bearer token; answers 401 and gives null when this service did not issue it. */
    private String channelOrRefuse(HttpExchange exchange) throws IOException {
        String channel = tokens.get(String.valueOf(StubHttp.bearer(exchange)));
        if (channel == null) {
            error(exchange, 401, "authError", "Request had invalid authentication credentials.");
        }
        return channel;
    }

    private static JsonObject list(String kind, JsonObject item) {
        JsonArray items = new JsonArray();
        if (item != null) {
            items.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("kind", kind);
        json.add("items", items);
        return json;
    }

    /** Google's error answer: {"error": {"code", "message", "errors": [{"reason", "message"}]}}. */
    private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject json = new JsonObject();
        json.add("error", error);
        StubHttp.json(exchange, code, json);
    }

    private static void log(String line) {
        System.out.println("[youtube] " + line);
    }
}
