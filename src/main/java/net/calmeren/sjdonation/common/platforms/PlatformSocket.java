package net.calmeren.sjdonation.common.platforms;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.calmeren.sjcore.libs.java_websocket.client.WebSocketClient;
import net.calmeren.sjcore.libs.java_websocket.drafts.Draft;
import net.calmeren.sjdonation.common.SJDonation;

/**
 * A platform's chat connection over a WebSocket: its ping, sent at a fixed rate while the socket
 * is open, stops when the socket closes; errors are logged with the socket's name.
 */
public abstract class PlatformSocket extends WebSocketClient implements PlatformChat {
    private static final ScheduledExecutorService PINGS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "platform-ping");
        thread.setDaemon(true);
        return thread;
    });

    private final String name;
    private volatile ScheduledFuture<?> ping;

    protected PlatformSocket(String name, URI uri, Draft draft) {
        super(uri, draft);
        this.name = name;
    }

    /** Runs ping every intervalMillis while the socket is open, the first time after one interval. */
    protected void pingEvery(long intervalMillis, Runnable ping) {
        this.ping = PINGS.scheduleAtFixedRate(() -> {
            if (isOpen()) {
                ping.run();
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (ping != null) {
            ping.cancel(false);
        }
    }

    @Override
    public void onError(Exception ex) {
        SJDonation.getLogger().warn(name + " socket: " + ex.getMessage());
    }
}
