// Stand-in for CHZZK's Open API, account-interlock page, live status and session socket (Socket.IO subset), on localhost.
package stubs.platforms;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.calmeren.sjcore.libs.google.gson.JsonArray;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.java_websocket.WebSocket;
import net.calmeren.sjcore.libs.java_websocket.handshake.ClientHandshake;
import net.calmeren.sjcore.libs.java_websocket.server.WebSocketServer;

/**
 * One registered client (id and secret) and one streamer's channel. The authorize page logs the
 * streamer in at once and redirects with a code; codes, tokens, socket auths and session keys
 * are answered only when this service issued them.
 */
public class ChzzkService implements PlatformService {
    private final String clientId;
    private final String clientSecret;
    private final String channelName;
    private final String channelId;
    private volatile boolean live = true;

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> socketAuths = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer http;
    private EventServer events;

    private static final class Session {
        private final WebSocket socket;
        private final String channelId;
        private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

        private Session(WebSocket socket, String channelId) {
            this.socket = socket;
            this.channelId = channelId;
        }
    }

    public ChzzkService(String clientId, String clientSecret, String channelName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.channelName = channelName;
        this.channelId = idOf(channelName);
    }

    /** A 32-hex channel id derived from a name, as CHZZK's ids look. */
    public static String idOf(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public int start(int port) throws IOException {
        events = new EventServer();
        events.start();
        try {
            if (!events.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("session socket did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/account-interlock", this::authorize);
        http.createContext("/auth/v1/token", this::token);
        http.createContext("/open/v1/users/me", this::me);
        http.createContext("/open/v1/sessions/auth", this::sessionUrl);
        http.createContext("/open/v1/sessions/events/subscribe/", this::subscribe);
        http.createContext("/polling/v2/channels/", this::liveStatus);
        http.start();
        return http.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            events.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String settings(int port) {
        String base = "http://localhost:" + port;
        return "-Dsjdonation.chzzk.auth-url=" + base + " -Dsjdonation.chzzk.api-url=" + base
                + " -Dsjdonation.chzzk.service-url=" + base + "\n(client id " + clientId + ", secret " + clientSecret
                + ", channel " + channelName + " " + channelId + ")";
    }

    @Override
    public String command(String line) {
        String[] words = line.split(" ", 4);
        try {
            switch (words[0]) {
                case "chat":
                    return "CHAT delivered to " + chat(words[1], line.split(" ", 3)[2]) + " session(s)";
                case "donate":
                    return "DONATION delivered to " + donate(words[1], Integer.parseInt(words[2]), words.length > 3 ? words[3] : "") + " session(s)";
                case "live":
                    setLive(words[1].equals("on"));
                    return channelName + " is " + (live ? "live" : "not live");
                default:
                    return "unknown command: " + words[0];
            }
        } catch (RuntimeException e) {
            return "usage: chat <viewer> <message> | donate <viewer> <amount> <message> | live on|off";
        }
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /** Sends a viewer's chat line to the sessions subscribed to CHAT; returns how many got it. */
    public int chat(String viewer, String message) {
        JsonObject profile = new JsonObject();
        profile.addProperty("nickname", viewer);
        profile.add("badges", new JsonArray());
        profile.addProperty("verifiedMark", false);
        JsonObject data = new JsonObject();
        data.addProperty("channelId", channelId);
        data.addProperty("senderChannelId", idOf(viewer));
        data.add("profile", profile);
        data.addProperty("content", message);
        data.add("emojis", new JsonObject());
        data.addProperty("messageTime", System.currentTimeMillis());
        return deliver("CHAT", data);
    }

    /** Sends a viewer's chat donation to the sessions subscribed to DONATION; returns how many got it. */
    public int donate(String viewer, int amount, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("donationType", "CHAT");
        data.addProperty("channelId", channelId);
        data.addProperty("donatorChannelId", idOf(viewer));
        data.addProperty("donatorNickname", viewer);
        data.addProperty("payAmount", String.valueOf(amount));
        data.addProperty("donationText", message);
        data.add("emojis", new JsonObject());
        return deliver("DONATION", data);
    }

    private int deliver(String event, JsonObject data) {
        int count = 0;
        for (Session session : sessions.values()) {
            if (session.channelId.equals(channelId) && session.subscribed.contains(event) && session.socket.isOpen()) {
                emit(session.socket, event, data);
                count++;
            }
        }
        return count;
    }

    /** Socket.IO event frame; CHZZK sends the data as a JSON string. */
    private static void emit(WebSocket socket, String event, JsonObject data) {
        JsonArray frame = new JsonArray();
        frame.add(event);
        frame.add(data.toString());
        socket.send("42" + frame);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubHttp.query(exchange);
        String redirectUri = query.get("redirectUri");
        if (!clientId.equals(query.get("clientId")) || redirectUri == null) {
            StubHttp.send(exchange, 400, "text/plain; charset=utf-8", "unknown client or no redirectUri");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, clientId);
        log("authorized " + channelName + ", code sent to " + redirectUri);
        String state = query.getOrDefault("state", "");
        StubHttp.redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + java.net.URLEncoder.encode(state, StandardCharsets.UTF_8));
    }

    private void token(HttpExchange exchange) throws IOException {
        JsonObject body = StubHttp.jsonBody(exchange);
        boolean client = clientId.equals(string(body, "clientId")) && clientSecret.equals(string(body, "clientSecret"));
        String code = string(body, "code");
        if (!"authorization_code".equals(string(body, "grantType")) || !client || code == null || codes.remove(code) == null) {
            log("refused a token request: " + (client ? "INVALID_CODE" : "INVALID_CLIENT"));
            StubHttp.json(exchange, 401, answer(401, client ? "INVALID_CODE" : "INVALID_CLIENT", null));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, channelId);
        log("code exchanged for a token");
        JsonObject content = new JsonObject();
        content.addProperty("accessToken", accessToken);
        content.addProperty("refreshToken", UUID.randomUUID().toString());
        content.addProperty("tokenType", "Bearer");
        content.addProperty("expiresIn", "86400");
        StubHttp.json(exchange, 200, answer(200, null, content));
    }

    private void me(HttpExchange exchange) throws IOException {
        String channel = channelOrRefuse(exchange);
        if (channel == null) {
            return;
        }
        JsonObject content = new JsonObject();
        content.addProperty("channelId", channel);
        content.addProperty("channelName", channelName);
        StubHttp.json(exchange, 200, answer(200, null, content));
    }

    private void sessionUrl(HttpExchange exchange) throws IOException {
        String channel = channelOrRefuse(exchange);
        if (channel == null) {
            return;
        }
        String auth = UUID.randomUUID().toString();
        socketAuths.put(auth, channel);
        JsonObject content = new JsonObject();
        content.addProperty("url", "http://localhost:" + events.getPort() + "?auth=" + auth);
        StubHttp.json(exchange, 200, answer(200, null, content));
    }

    private void subscribe(HttpExchange exchange) throws IOException {
        String channel = tokens.get(String.valueOf(StubHttp.bearer(exchange)));
        String path = exchange.getRequestURI().getPath();
        String event = path.substring(path.lastIndexOf('/') + 1).toUpperCase();
        Session session = sessions.get(String.valueOf(StubHttp.query(exchange).get("sessionKey")));
        if (channel == null || session == null || !session.channelId.equals(channel) || !(event.equals("CHAT") || event.equals("DONATION"))) {
            StubHttp.json(exchange, channel == null ? 401 : 400, answer(channel == null ? 401 : 400, "INVALID_REQUEST", null));
            return;
        }
        session.subscribed.add(event);
        log("session subscribed to " + event);
        JsonObject data = new JsonObject();
        data.addProperty("eventType", event);
        data.addProperty("channelId", channel);
        JsonObject system = new JsonObject();
        system.addProperty("type", "subscribed");
        system.add("data", data);
        emit(session.socket, "SYSTEM", system);
        StubHttp.json(exchange, 200, answer(200, null, null));
    }

    private void liveStatus(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/polling/v2/channels/" + channelId + "/live-status")) {
            StubHttp.json(exchange, 404, answer(404, "CHANNEL_NOT_FOUND", null));
            return;
        }
        JsonObject content = new JsonObject();
        content.addProperty("status", live ? "OPEN" : "CLOSE");
        StubHttp.json(exchange, 200, answer(200, null, content));
    }

    /** The channel of the request's bearer token; answers 401 and gives null when this service did not issue it. */
    private String channelOrRefuse(HttpExchange exchange) throws IOException {
        String channel = tokens.get(String.valueOf(StubHttp.bearer(exchange)));
        if (channel == null) {
            StubHttp.json(exchange, 401, answer(401, "INVALID_TOKEN", null));
        }
        return channel;
    }

    private static void log(String line) {
        System.out.println("[chzzk] " + line);
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static JsonObject answer(int code, String message, JsonObject content) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (content != null) {
            json.add("content", content);
        }
        return json;
    }

    /** The session socket: Engine.IO open, namespace connect, SYSTEM connected with a session key, pong to ping. */
    private final class EventServer extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);

        private EventServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            String descriptor = handshake.getResourceDescriptor();
            String auth = StubHttp.decode(descriptor.contains("?") ? descriptor.substring(descriptor.indexOf('?') + 1) : null).get("auth");
            String channel = auth == null ? null : socketAuths.remove(auth);
            if (channel == null) {
                socket.close(1008, "unknown auth");
                return;
            }
            String sessionKey = UUID.randomUUID().toString();
            sessions.put(sessionKey, new Session(socket, channel));
            socket.setAttachment(sessionKey);
            JsonObject open = new JsonObject();
            open.addProperty("sid", sessionKey);
            open.add("upgrades", new JsonArray());
            open.addProperty("pingInterval", 25000);
            open.addProperty("pingTimeout", 60000);
            socket.send("0" + open);
            socket.send("40");
            JsonObject data = new JsonObject();
            data.addProperty("sessionKey", sessionKey);
            JsonObject system = new JsonObject();
            system.addProperty("type", "connected");
            system.add("data", data);
            emit(socket, "SYSTEM", system);
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            if (message.equals("2")) {
                socket.send("3");
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            if (socket.getAttachment() != null) {
                sessions.remove((String) socket.getAttachment());
            }
        }

        @Override
        public void onError(WebSocket socket, Exception ex) {
            System.err.println("chzzk session socket: " + ex);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
