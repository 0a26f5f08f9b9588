package net.calmeren.sjdonation.common.platforms.chzzk;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import net.calmeren.sjcore.libs.google.gson.JsonArray;
import net.calmeren.sjcore.libs.google.gson.JsonElement;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.google.gson.JsonParser;
import net.calmeren.sjcore.libs.java_websocket.client.WebSocketClient;
import net.calmeren.sjcore.libs.java_websocket.handshake.ServerHandshake;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.platforms.LoginException;
import net.calmeren.sjdonation.common.platforms.PlatformChat;

/**
 * CHZZK's session socket: the Socket.IO subset it needs over a WebSocket (Engine.IO open "0",
 * namespace "40", events "42[name, data]", ping "2" / pong "3" either way). The SYSTEM event
 * "connected" gives the session key; every other event goes to the handler with its data.
 */
public class ChzzkEventSocket extends WebSocketClient implements PlatformChat {
    private static final ScheduledExecutorService PINGS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CHZZK-ping");
        thread.setDaemon(true);
        return thread;
    });

    private final BiConsumer<String, JsonObject> handler;
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile String sessionKey;
    private volatile ScheduledFuture<?> ping;

    public ChzzkEventSocket(String sessionUrl, BiConsumer<String, JsonObject> handler) {
        super(socketUri(sessionUrl));
        this.handler = handler;
    }

    /** https://host:443?auth=X becomes wss://host:443/socket.io/?auth=X&EIO=3&transport=websocket. */
    static URI socketUri(String sessionUrl) {
        URI uri = URI.create(sessionUrl);
        String scheme = "https".equals(uri.getScheme()) ? "wss" : "ws";
        String path = uri.getRawPath() == null || uri.getRawPath().length() <= 1 ? "/socket.io/" : uri.getRawPath();
        String query = (uri.getRawQuery() == null ? "" : uri.getRawQuery() + "&") + "EIO=3&transport=websocket";
        return URI.create(scheme + "://" + uri.getRawAuthority() + path + "?" + query);
    }

    /** Connects and waits for the session key. */
    public String open(long timeoutSeconds) throws LoginException, InterruptedException {
        if (!connectBlocking(timeoutSeconds, TimeUnit.SECONDS) || !connected.await(timeoutSeconds, TimeUnit.SECONDS)) {
            close();
            throw LoginException.failed("CHZZK session socket did not connect");
        }
        return sessionKey;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        if (message.startsWith("0{")) {
            long interval = JsonParser.parseString(message.substring(1)).getAsJsonObject().get("pingInterval").getAsLong();
            ping = PINGS.scheduleAtFixedRate(() -> sendIfOpen("2"), interval, interval, TimeUnit.MILLISECONDS);
        } else if (message.equals("2")) {
            sendIfOpen("3");
        } else if (message.startsWith("42")) {
            JsonArray event = JsonParser.parseString(message.substring(2)).getAsJsonArray();
            JsonElement data = event.size() > 1 ? event.get(1) : new JsonObject();
            JsonObject json = data.isJsonPrimitive() ? JsonParser.parseString(data.getAsString()).getAsJsonObject() : data.getAsJsonObject();
            dispatch(event.get(0).getAsString(), json);
        } else if (message.equals("41")) {
            close();
        }
    }

    private void dispatch(String name, JsonObject data) {
        if (name.equals("SYSTEM")) {
            if (data.has("type") && data.get("type").getAsString().equals("connected")) {
                sessionKey = data.getAsJsonObject("data").get("sessionKey").getAsString();
                connected.countDown();
            }
            return;
        }
        try {
            handler.accept(name, data);
        } catch (RuntimeException e) {
            SJDonation.getLogger().warn("CHZZK " + name + ": " + e);
        }
    }

    private void sendIfOpen(String text) {
        if (isOpen()) {
            send(text);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (ping != null) {
            ping.cancel(false);
        }
    }

    @Override
    public void onError(Exception ex) {
        SJDonation.getLogger().warn("CHZZK session socket: " + ex.getMessage());
    }
}
