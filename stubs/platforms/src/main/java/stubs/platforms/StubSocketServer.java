// Stand-in for a service's socket server: a WebSocket server on a free localhost port, started and stopped with the service's HTTP front.
package stubs.platforms;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.calmeren.sjcore.libs.java_websocket.WebSocket;
import net.calmeren.sjcore.libs.java_websocket.drafts.Draft;
import net.calmeren.sjcore.libs.java_websocket.server.WebSocketServer;

public abstract class StubSocketServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);
    private HttpServer http;

    /** drafts null for the default (RFC 6455 without a sub-protocol). */
    protected StubSocketServer(List<Draft> drafts) {
        super(new InetSocketAddress("127.0.0.1", 0), drafts);
        setReuseAddr(true);
    }

    /** Starts this socket server, waits until it listens, then the HTTP front on port with these contexts; returns the HTTP port. */
    public int startWith(int port, Map<String, HttpHandler> contexts) throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("socket server did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = StubHttp.serve(port, contexts);
        return http.getAddress().getPort();
    }

    /** Stops the HTTP front and this socket server. */
    public void stopAll() {
        if (http != null) {
            http.stop(0);
        }
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
        System.err.println(getClass().getSimpleName() + ": " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
