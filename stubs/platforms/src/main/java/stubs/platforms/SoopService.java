// Stand-in for SOOP's Open API (authorize page, token, broadcast check), its player live API and its chat socket (binary frame subset), on localhost.
package stubs.platforms;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.java_websocket.WebSocket;
import net.calmeren.sjcore.libs.java_websocket.drafts.Draft_6455;
import net.calmeren.sjcore.libs.java_websocket.handshake.ClientHandshake;
import net.calmeren.sjcore.libs.java_websocket.protocols.Protocol;
import net.calmeren.sjcore.libs.java_websocket.server.WebSocketServer;

/**
 * One registered client (id, secret and its registered redirect URI) and one broadcaster (bj id).
 * The authorize page logs the broadcaster in at once and redirects to the registered URI with a
 * code (and the state when one was given); codes and tokens are answered only when this service
 * issued them. The broadcast check gives the user id only while live, as SOOP's does. The chat
 * socket answers the guest login and the join of this channel's chat room, then gets the chat
 * lines and balloons the operator types.
 */
public class SoopService implements PlatformService {
    private static final char FF = '\f';

    private final String clientId;
    private final String clientSecret;
    private final String bjId;
    private final String redirectUri;
    private final String chatNo;
    private volatile boolean live = true;

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<WebSocket> joined = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ChatServer chat;

    public SoopService(String clientId, String clientSecret, String bjId, String redirectUri) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.bjId = bjId;
        this.redirectUri = redirectUri;
        this.chatNo = String.valueOf(10000 + Math.floorMod(bjId.hashCode(), 90000));
    }

    /** A viewer's SOOP id derived from the nickname typed. */
    public static String idOf(String nickname) {
        return "id" + Integer.toHexString(nickname.hashCode());
    }

    @Override
    public int start(int port) throws IOException {
        chat = new ChatServer();
        chat.start();
        try {
            if (!chat.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("chat socket did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/auth/code", this::authorize);
        http.createContext("/auth/token", this::token);
        http.createContext("/validate/live/status", this::liveStatus);
        http.createContext("/afreeca/player_live_api.php", this::playerLive);
        http.start();
        return http.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String settings(int port) {
        String base = "http://localhost:" + port;
        return "-Dsjdonation.soop.api-url=" + base + " -Dsjdonation.soop.live-url=" + base + " -Dsjdonation.soop.chat-scheme=ws"
                + "\n(client id " + clientId + ", secret " + clientSecret + ", redirect URI " + redirectUri + ", bj " + bjId + ")";
    }

    @Override
    public String command(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "chat":
                    return "chat (0005) delivered to " + chat(words[1], line.split(" ", 3)[2]) + " socket(s)";
                case "donate":
                    return "balloon (0018) delivered to " + balloon(words[1], Integer.parseInt(words[2])) + " socket(s)";
                case "live":
                    setLive(words[1].equals("on"));
                    return bjId + " is " + (live ? "streaming" : "not streaming");
                default:
                    return "unknown command: " + words[0];
            }
        } catch (RuntimeException e) {
            return "usage: chat <viewer> <message> | donate <viewer> <balloons> | live on|off";
        }
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /** Sends a viewer's chat line to the joined chat sockets; returns how many got it. */
    public int chat(String viewer, String message) {
        return deliver(frame("0005", message, idOf(viewer), "0", "0", "0", viewer, "524288|0", "-1"));
    }

    /** Sends a viewer's balloons to the joined chat sockets; returns how many got it. */
    public int balloon(String viewer, int count) {
        return deliver(frame("0018", bjId, idOf(viewer), viewer, String.valueOf(count), "0", "0"));
    }

    private int deliver(byte[] frame) {
        int count = 0;
        for (WebSocket socket : joined) {
            if (socket.isOpen()) {
                socket.send(frame);
                count++;
            }
        }
        return count;
    }

    /** ESC TAB, service code, body length in 6 digits, result code 00, then the fields each led by a form feed and one closing. */
    static byte[] frame(String service, String... fields) {
        StringBuilder body = new StringBuilder();
        for (String field : fields) {
            body.append(FF).append(field);
        }
        byte[] bytes = body.append(FF).toString().getBytes(StandardCharsets.UTF_8);
        byte[] header = String.format("\u001b\t%s%06d00", service, bytes.length).getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(header.length + bytes.length).put(header).put(bytes).array();
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubHttp.query(exchange);
        String given = query.get("redirect_uri");
        if (!clientId.equals(query.get("client_id")) || given != null && !given.equals(redirectUri)) {
            StubHttp.send(exchange, 400, "text/plain; charset=utf-8", "unknown client or redirect_uri not registered");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, bjId);
        log("authorized " + bjId + ", code sent to " + redirectUri);
        String state = query.get("state");
        StubHttp.redirect(exchange, redirectUri + "?code=" + code + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubHttp.decode(StubHttp.body(exchange));
        boolean client = clientId.equals(form.get("client_id")) && clientSecret.equals(form.get("client_secret"));
        String code = form.get("code");
        String given = form.get("redirect_uri");
        if (!"authorization_code".equals(form.get("grant_type")) || !client || code == null || codes.remove(code) == null
                || given != null && !given.equals(redirectUri)) {
            log("refused a token request: " + (client ? "invalid_grant" : "invalid_client"));
            JsonObject error = new JsonObject();
            error.addProperty("error", client ? "invalid_grant" : "invalid_client");
            StubHttp.json(exchange, 401, error);
            return;
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accessToken, bjId);
        log("code exchanged for a token");
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", 28800);
        StubHttp.json(exchange, 200, json);
    }

    private void liveStatus(HttpExchange exchange) throws IOException {
        String user = tokens.get(String.valueOf(StubHttp.decode(StubHttp.body(exchange)).get("access_token")));
        JsonObject json = new JsonObject();
        json.addProperty("result", user == null ? -1 : 1);
        json.addProperty("msg", user == null ? "invalid access_token" : "success");
        if (user != null) {
            JsonObject data = new JsonObject();
            if (live) {
                data.addProperty("user_id", user);
            }
            data.addProperty("status", live ? "streaming" : "streamend");
            json.add("data", data);
        }
        StubHttp.json(exchange, user == null ? 401 : 200, json);
    }

    private void playerLive(HttpExchange exchange) throws IOException {
        boolean open = live && bjId.equals(StubHttp.decode(StubHttp.body(exchange)).get("bid"));
        JsonObject channel = new JsonObject();
        channel.addProperty("RESULT", open ? 1 : 0);
        if (open) {
            channel.addProperty("BJID", bjId);
            channel.addProperty("CHDOMAIN", "localhost");
            channel.addProperty("CHPT", String.valueOf(chat.getPort() - 1));
            channel.addProperty("CHATNO", chatNo);
        }
        JsonObject json = new JsonObject();
        json.add("CHANNEL", channel);
        StubHttp.json(exchange, 200, json);
    }

    private static void log(String line) {
        System.out.println("[soop] " + line);
    }

    /** The chat socket on /Websocket/{bj}: guest login (0001), join (0002) of this chat room, pings (0000). */
    private final class ChatServer extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);

        private ChatServer() {
            super(new InetSocketAddress("127.0.0.1", 0), Collections.singletonList(
                    new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("chat")))));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().equals("/Websocket/" + bjId)) {
                socket.close(1008, "unknown channel");
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteBuffer bytes) {
            onMessage(socket, StandardCharsets.UTF_8.decode(bytes).toString());
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            String service = message.length() >= 14 ? message.substring(2, 6) : "";
            String[] fields = message.split(String.valueOf(FF), -1);
            if (service.equals("0001")) {
                socket.send(frame("0001", "", "", "0"));
            } else if (service.equals("0002") && fields.length > 1 && fields[1].equals(chatNo)) {
                joined.add(socket);
                socket.send(frame("0002", chatNo, "", "0"));
                log("a chat socket joined room " + chatNo);
            } else if (!service.equals("0000")) {
                socket.close(1008, "unexpected frame " + service);
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            joined.remove(socket);
        }

        @Override
        public void onError(WebSocket socket, Exception ex) {
            System.err.println("soop chat socket: " + ex);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
