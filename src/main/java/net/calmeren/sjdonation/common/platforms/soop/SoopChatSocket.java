package net.calmeren.sjdonation.common.platforms.soop;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import net.calmeren.sjcore.libs.java_websocket.client.WebSocketClient;
import net.calmeren.sjcore.libs.java_websocket.drafts.Draft_6455;
import net.calmeren.sjcore.libs.java_websocket.handshake.ServerHandshake;
import net.calmeren.sjcore.libs.java_websocket.protocols.Protocol;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.platforms.LoginException;
import net.calmeren.sjdonation.common.platforms.PlatformChat;

/**
 * SOOP's chat socket (WebSocket sub-protocol "chat"), the subset it needs. A frame is ESC TAB,
 * the 4-digit service code, the body's byte length in 6 digits and a 2-digit result code, then
 * the body: its fields each led by a form feed, with a closing one. Login (0001) as a guest, then
 * the join (0002) of the channel's chat room, a ping (0000) every minute; every other frame goes
 * to the handler as its service code and its fields, split at the form feeds (field 0 is the header).
 */
public class SoopChatSocket extends WebSocketClient implements PlatformChat {
    public static final String PING = "0000";
    public static final String LOGIN = "0001";
    public static final String JOIN = "0002";
    public static final String CHAT = "0005";
    public static final String BALLOON = "0018";
    private static final String FF = "\f";
    private static final long PING_SECONDS = 60;
    private static final ScheduledExecutorService PINGS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SOOP-ping");
        thread.setDaemon(true);
        return thread;
    });

    private final String chatNo;
    private final BiConsumer<String, String[]> handler;
    private final CountDownLatch joined = new CountDownLatch(1);
    private volatile ScheduledFuture<?> ping;

    public SoopChatSocket(URI uri, String chatNo, BiConsumer<String, String[]> handler) {
        super(uri, new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("chat"))));
        this.chatNo = chatNo;
        this.handler = handler;
    }

    /** A frame of this service code whose body holds these fields. */
    public static byte[] frame(String service, String... fields) {
        byte[] body = (FF + String.join(FF, fields) + (fields.length > 0 ? FF : "")).getBytes(StandardCharsets.UTF_8);
        byte[] header = String.format("\u001b\t%s%06d00", service, body.length).getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(header.length + body.length).put(header).put(body).array();
    }

    /** Connects, logs in and waits until the chat room is joined. */
    public void open(long timeoutSeconds) throws LoginException, InterruptedException {
        if (!connectBlocking(timeoutSeconds, TimeUnit.SECONDS) || !joined.await(timeoutSeconds, TimeUnit.SECONDS)) {
            close();
            throw LoginException.failed("SOOP chat did not join");
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        send(frame(LOGIN, "", "", "16"));
        ping = PINGS.scheduleAtFixedRate(() -> {
            if (isOpen()) {
                send(frame(PING));
            }
        }, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        onMessage(StandardCharsets.UTF_8.decode(bytes).toString());
    }

    @Override
    public void onMessage(String message) {
        if (!message.startsWith("\u001b\t") || message.length() < 14) {
            return;
        }
        String service = message.substring(2, 6);
        if (service.equals(LOGIN)) {
            send(frame(JOIN, chatNo, "", "", "", ""));
        } else if (service.equals(JOIN)) {
            joined.countDown();
        } else {
            try {
                handler.accept(service, message.split(FF, -1));
            } catch (RuntimeException e) {
                SJDonation.getLogger().warn("SOOP " + service + ": " + e);
            }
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
        SJDonation.getLogger().warn("SOOP chat socket: " + ex.getMessage());
    }
}
