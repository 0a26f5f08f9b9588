/*
 * Connects processes over WebSocket text frames, acting as a server, a client or both, where each
 * frame is a JSON object routed by its "packetId" field. Every incoming frame goes through
 * handleMessage: ids starting with "_system_" go to handleSystemMessage, which can re-key a
 * session under a client-chosen id, and any other id is rebuilt from its registered Packet class
 * and passed to the packet observers. The server keeps open connections as Session objects in a
 * map keyed by session id and reports connects and disconnects to observers. Observer failures,
 * socket errors and parse errors are all routed to the error observers.
 */
package net.calmeren.sjdonation.common.networking;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.calmeren.sjcore.libs.google.gson.Gson;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.google.gson.JsonParser;
import net.calmeren.sjcore.libs.java_websocket.WebSocket;
import net.calmeren.sjcore.libs.java_websocket.client.WebSocketClient;
import net.calmeren.sjcore.libs.java_websocket.framing.CloseFrame;
import net.calmeren.sjcore.libs.java_websocket.handshake.ClientHandshake;
import net.calmeren.sjcore.libs.java_websocket.handshake.ServerHandshake;
import net.calmeren.sjcore.libs.java_websocket.server.WebSocketServer;

public class NetworkSystem {

    /**
     * Shared by every instance. Server start and client connect run here, so startServer and
     * connect return before the socket is up.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    /**
     * Maps a packet id to the class handleMessage builds for it. The class needs an accessible
     * no-argument constructor, because it is created by reflection before deserialize is called.
     */
    private final Map<String, Class<? extends Packet>> packetTypes = new ConcurrentHashMap<>();
    /**
     * Per-id observer lists are copy-on-write, so notifyPacketObservers iterates a snapshot even
     * if observers are added or removed from another thread.
     */
    private final Map<String, List<BiConsumer<Packet, Session>>> packetObservers = new ConcurrentHashMap<>();
    private final List<Consumer<Session>> clientConnectedObservers = new CopyOnWriteArrayList<>();
    private final List<Consumer<Session>> clientDisconnectedObservers = new CopyOnWriteArrayList<>();
    private final List<Consumer<Throwable>> errorObservers = new CopyOnWriteArrayList<>();

    /**
     * Server-side sessions only, keyed by the custom id when one is known, or else by a random
     * UUID. The key can change later when an identify message re-keys the session.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private InternalServer server;
    private InternalClient client;
    private final String systemId = UUID.randomUUID().toString();
    private String systemName;

    /**
     * Read by InternalClient.onOpen, which sends an identify message on each open once
     * setClientSessionId has been called.
     */
    private String clientSessionId = null;
    private boolean useCustomClientSessionId = false;

    private boolean requireAuthentication = false;
    /**
     * Registered session id mapped to the display name that onOpen gives a client connecting with
     * that id. When requireAuthentication is set, it is also the allow-list.
     */
    private final Map<String, String> validSessionIds = new ConcurrentHashMap<>();
    public NetworkSystem() {
        this("NetworkSystem");
    }
    public NetworkSystem(String systemName) {
        this.systemName = systemName;
    }

    public NetworkSystem startServer(int port) {
        return startServer("0.0.0.0", port);
    }

    public NetworkSystem startServer(String host, int port) {
        InetSocketAddress address = new InetSocketAddress(host, port);
        server = new InternalServer(address);
        // Binding happens on the executor, so a port already in use is not thrown from here.
        CompletableFuture.runAsync(() -> server.start(), EXECUTOR);
        return this;
    }
    public NetworkSystem setRequireAuthentication(boolean requireAuth) {
        // Read at each handshake and identify message, so connections already open are not checked
        // again when this changes.
        this.requireAuthentication = requireAuth;
        return this;
    }

    public NetworkSystem registerValidSessionId(String sessionId, String sessionName) {
        validSessionIds.put(sessionId, sessionName);
        return this;
    }

    public NetworkSystem unregisterValidSessionId(String sessionId) {
        validSessionIds.remove(sessionId);
        return this;
    }


    /**
     * Only a malformed URI is thrown from here. The result of connectBlocking is not checked, and
     * an interrupt while waiting goes to the error observers.
     */
    public NetworkSystem connect(String serverUri) {
        try {
            URI uri = new URI(serverUri);
            client = new InternalClient(uri);
            CompletableFuture.runAsync(() -> {
                try {
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    notifyErrorObservers(e);
                }
            }, EXECUTOR);
            return this;
        } catch (URISyntaxException e) {
            throw new RuntimeException("Invalid URI: " + serverUri, e);
        }
    }

    public NetworkSystem connect(String serverUri, String sessionId) {
        // This also makes InternalClient.onOpen send an identify, so together with the send below
        // the server gets it twice. The second one is accepted because the session already stored
        // under that id is the sender itself.
        setClientSessionId(sessionId);
        try {
            URI baseUri = new URI(serverUri);

            String query = baseUri.getQuery();
            String newQuery;

            if (query == null || query.isEmpty()) {
                newQuery = "sessionId=" + sessionId;
            } else {
                newQuery = query + "&sessionId=" + sessionId;
            }

            // The multi-argument URI constructor quotes characters that are illegal in each
            // component, so scheme, authority, path and fragment carry over unchanged.
            URI uri = new URI(
                    baseUri.getScheme(),
                    baseUri.getAuthority(),
                    baseUri.getPath(),
                    newQuery,
                    baseUri.getFragment()
            );

            client = new InternalClient(uri);

            CompletableFuture.runAsync(() -> {
                try {
                    // On a failed connect nothing is sent. The failure reaches the error observers
                    // through InternalClient.onError.
                    if (!client.connectBlocking()) {
                        return;
                    }
                    JsonObject identifyJson = new JsonObject();
                    identifyJson.addProperty("packetId", "_system_identify");
                    identifyJson.addProperty("sessionId", sessionId);
                    identifyJson.addProperty("clientName", systemName);
                    client.send(identifyJson.toString());
                } catch (InterruptedException e) {
                    notifyErrorObservers(e);
                }
            }, EXECUTOR);

            return this;
        } catch (URISyntaxException e) {
            throw new RuntimeException("Invalid URI: " + serverUri, e);
        }
    }

    public NetworkSystem setClientSessionId(String sessionId) {
        this.clientSessionId = sessionId;
        this.useCustomClientSessionId = true;
        return this;
    }

    public NetworkSystem registerPacket(String packetId, Class<? extends Packet> packetClass) {
        // Registering an id again replaces its class, while its observers are kept.
        packetTypes.put(packetId, packetClass);
        return this;
    }

    public NetworkSystem registerPacket(String packetId, Class<? extends Packet> packetClass, BiConsumer<Packet, Session> observer) {
        packetTypes.put(packetId, packetClass);
        addPacketObserver(packetId, observer);
        return this;
    }

    public NetworkSystem addPacketObserver(String packetId, BiConsumer<Packet, Session> observer) {
        // computeIfAbsent creates the list once per id. Adding the same observer twice makes it
        // run twice per packet.
        packetObservers.computeIfAbsent(packetId, k -> new CopyOnWriteArrayList<>()).add(observer);
        return this;
    }

    public NetworkSystem removePacketObserver(String packetId, BiConsumer<Packet, Session> observer) {
        List<BiConsumer<Packet, Session>> observers = packetObservers.get(packetId);
        if (observers != null) {
            // Removal is by equality, so the caller must pass the same lambda reference it added.
            observers.remove(observer);
        }
        return this;
    }

    public NetworkSystem addClientConnectedObserver(Consumer<Session> observer) {
        clientConnectedObservers.add(observer);
        return this;
    }

    public NetworkSystem addClientDisconnectedObserver(Consumer<Session> observer) {
        clientDisconnectedObservers.add(observer);
        return this;
    }

    public NetworkSystem addErrorObserver(Consumer<Throwable> observer) {
        errorObservers.add(observer);
        return this;
    }

    public NetworkSystem removeClientConnectedObserver(Consumer<Session> observer) {
        clientConnectedObservers.remove(observer);
        return this;
    }

    public NetworkSystem removeClientDisconnectedObserver(Consumer<Session> observer) {
        clientDisconnectedObservers.remove(observer);
        return this;
    }

    public NetworkSystem removeErrorObserver(Consumer<Throwable> observer) {
        errorObservers.remove(observer);
        return this;
    }

    /**
     * The on* methods are aliases for the matching add*Observer methods.
     */
    public NetworkSystem onPacket(String packetId, BiConsumer<Packet, Session> handler) {
        return addPacketObserver(packetId, handler);
    }

    public NetworkSystem onClientConnected(Consumer<Session> handler) {
        return addClientConnectedObserver(handler);
    }

    public NetworkSystem onClientDisconnected(Consumer<Session> handler) {
        return addClientDisconnectedObserver(handler);
    }

    public NetworkSystem onError(Consumer<Throwable> handler) {
        return addErrorObserver(handler);
    }

    /**
     * Serializes once and sends the same text to each open session. This does nothing when this
     * instance never started a server.
     */
    public NetworkSystem broadcast(Packet packet) {
        if (server != null) {
            String message = packet.serialize();
            for (Session session : sessions.values()) {
                if (session.isActive()) {
                    session.sendRaw(message);
                }
            }
        }
        return this;
    }

    public NetworkSystem send(Packet packet) {
        // Frames are dropped without notice while the client is missing or not yet open, for
        // example straight after connect returns.
        if (client != null && client.isOpen()) {
            client.send(packet.serialize());
        }
        return this;
    }

    public NetworkSystem sendTo(String sessionId, Packet packet) {
        // The key is the custom id once known, and otherwise the random UUID from the handshake.
        Session session = sessions.get(sessionId);
        if (session != null && session.isActive()) {
            session.send(packet);
        }
        return this;
    }

    public NetworkSystem setName(String systemName) {
        this.systemName = systemName;
        return this;
    }

    public int getSessionCount() {
        // The map can still hold sessions whose socket has closed before onClose removes them, so
        // only open ones are counted.
        return (int) sessions.values().stream()
                .filter(Session::isActive)
                .count();
    }

    public Session getSession(String sessionId) {
        return sessions.get(sessionId);
    }

    public NetworkSystem forEachSession(Consumer<Session> action) {
        // Covers every tracked session, closed ones included.
        sessions.values().forEach(action);
        return this;
    }

    /**
     * Sockets are stopped before the observer lists are cleared, so stop or close failures still
     * reach the error observers. Registered packet types and valid session ids survive a shutdown.
     */
    public void shutdown() {
        if (server != null) {
            try {
                server.stop();
            } catch (Exception e) {
                notifyErrorObservers(e);
            }
        }
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                notifyErrorObservers(e);
            }
        }
        sessions.clear();
        packetObservers.clear();
        clientConnectedObservers.clear();
        clientDisconnectedObservers.clear();
        errorObservers.clear();
    }

    private void notifyClientConnectedObservers(Session session) {
        // Each observer runs in its own try, so one failing observer does not stop the rest. Its
        // exception is wrapped and sent to the error observers.
        for (Consumer<Session> observer : clientConnectedObservers) {
            try {
                observer.accept(session);
            } catch (Exception e) {
                notifyErrorObservers(new RuntimeException("클라이언트 연결 옵저버 실행 중 오류: " + e.getMessage(), e));
            }
        }
    }

    private void notifyClientDisconnectedObservers(Session session) {
        for (Consumer<Session> observer : clientDisconnectedObservers) {
            try {
                observer.accept(session);
            } catch (Exception e) {
                notifyErrorObservers(new RuntimeException("클라이언트 연결 해제 옵저버 실행 중 오류: " + e.getMessage(), e));
            }
        }
    }

    /**
     * Failures of error observers themselves go to stderr instead of back through this method,
     * which could otherwise loop.
     */
    private void notifyErrorObservers(Throwable error) {
        for (Consumer<Throwable> observer : errorObservers) {
            try {
                observer.accept(error);
            } catch (Exception e) {
                System.err.println("오류 옵저버 실행 중 추가 오류 발생: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void notifyPacketObservers(String packetId, Packet packet, Session session) {
        // A packet whose id has no observers is deserialized and then dropped.
        List<BiConsumer<Packet, Session>> observers = packetObservers.get(packetId);
        if (observers != null) {
            for (BiConsumer<Packet, Session> observer : observers) {
                try {
                    observer.accept(packet, session);
                } catch (Exception e) {
                    notifyErrorObservers(new RuntimeException("패킷 옵저버 실행 중 오류: " + e.getMessage(), e));
                }
            }
        }
    }

    /**
     * Handles only "_system_identify" messages that carry a "sessionId"; other system ids are
     * ignored. A rejected identify is dropped silently and the connection stays open under its old
     * key.
     */
    private void handleSystemMessage(JsonObject messageJson, Session senderSession) {
        try {
            String packetId = messageJson.get("packetId").getAsString();

            if ("_system_identify".equals(packetId) && messageJson.has("sessionId")) {
                String sessionId = messageJson.get("sessionId").getAsString();
                String clientName = messageJson.has("clientName") ?
                        messageJson.get("clientName").getAsString() : "Unknown";

                if (requireAuthentication && !validSessionIds.containsKey(sessionId)) {
                    return;
                }

                // Another open session already holding this id keeps it. A closed one under the
                // same key is simply overwritten by the put below, without a disconnect notice.
                Session existing = sessions.get(sessionId);
                if (existing != null && existing != senderSession && existing.isActive()) {
                    return;
                }

                senderSession.setCustomId(sessionId);
                senderSession.setName(clientName);

                // Re-key the session only if it is already tracked
                for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                    if (entry.getValue() == senderSession) {
                        sessions.remove(entry.getKey());
                        sessions.put(sessionId, senderSession);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            notifyErrorObservers(new RuntimeException("시스템 메시지 처리 중 오류: " + e.getMessage(), e));
        }
    }
    /**
     * A frame that is not a JSON object fails parsing and is reported. A frame with no packetId is
     * ignored silently, while an unregistered id is reported as an error.
     */
    private void handleMessage(String message, Session senderSession) {
        try {
            JsonObject jsonObject = JsonParser.parseString(message).getAsJsonObject();

            if (!jsonObject.has("packetId")) {
                return;
            }

            String packetId = jsonObject.get("packetId").getAsString();

            if (packetId.startsWith("_system_")) {
                handleSystemMessage(jsonObject, senderSession);
                return;
            }

            Class<? extends Packet> packetClass = packetTypes.get(packetId);
            if (packetClass != null) {
                try {
                    Packet packet = packetClass.getDeclaredConstructor().newInstance();
                    // The packet receives the whole raw frame, including the packetId field.
                    packet.deserialize(message);
                    notifyPacketObservers(packetId, packet, senderSession);
                } catch (Exception e) {
                    notifyErrorObservers(new RuntimeException("패킷 처리 중 오류: " + e.getMessage(), e));
                }
            } else {
                notifyErrorObservers(new RuntimeException("알 수 없는 패킷 ID: " + packetId));
            }
        } catch (Exception e) {
            notifyErrorObservers(new RuntimeException("메시지 파싱 오류: " + e.getMessage(), e));
        }
    }

    /**
     * The constructor is private, so only NetworkSystem creates sessions. Identity checks in the
     * server callbacks compare the wrapped socket, not the id.
     */
    public class Session {
        private final WebSocket socket;
        private String id;
        private String name;
        /**
         * True when the id came from validSessionIds at handshake or from an identify message. A
         * query id that is not registered becomes the map key but leaves this false.
         */
        private boolean hasCustomId = false;
        /**
         * Attributes live only as long as this Session object. They are not stored in the sessions
         * map keys or sent anywhere.
         */
        private Map<String, Object> attributes = new HashMap<>();

        private Session(WebSocket socket, String id) {
            this.socket = socket;
            this.id = id;
            // Default name from up to six leading characters of the id: a UUID starting "3f2a9c1e"
            // gives "Client-3f2a9c", and "server" gives "Client-server".
            this.name = "Client-" + id.substring(0, Math.min(6, id.length()));
        }

        public String getId() {
            return id;
        }

        /**
         * Changes only the id field. Moving the map entry to the new key is left to the caller.
         */
        private void setCustomId(String customId) {
            this.id = customId;
            this.hasCustomId = true;
        }

        public boolean hasCustomId() {
            return hasCustomId;
        }

        public String getName() {
            return name;
        }

        public Session setName(String name) {
            this.name = name;
            return this;
        }

        public Session send(Packet packet) {
            // Sends are dropped without notice once the socket is closed.
            if (isActive()) {
                socket.send(packet.serialize());
            }
            return this;
        }

        public Session sendRaw(String message) {
            if (isActive()) {
                socket.send(message);
            }
            return this;
        }

        public void close(String reason) {
            if (isActive()) {
                // Closes with the normal close code. Removal from the map and the disconnect
                // notice then come from InternalServer.onClose.
                socket.close(CloseFrame.NORMAL, reason);
            }
        }

        public boolean isActive() {
            return socket.isOpen();
        }

        public Session setAttribute(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        public <T> T getAttribute(String key) {
            // Unchecked cast: a stored value of another type fails only where the caller assigns
            // it. A missing key returns null.
            return (T) attributes.get(key);
        }
    }

    private class InternalServer extends WebSocketServer {
        public InternalServer(InetSocketAddress address) {
            super(address);
            // Lets the port be bound again right after a previous server on it was stopped.
            setReuseAddr(true);
        }
        @Override
        public void onStart() {
        }
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshakedata) {
            // The resource descriptor is the path plus query, e.g. "/ws?x=1&sessionId=abc" yields
            // "abc". The first matching parameter wins, and a pair with a second "=" splits into
            // three parts and is skipped.
            String query = handshakedata.getResourceDescriptor();
            String sessionId = null;

            if (query != null && query.contains("?")) {
                String[] queryParams = query.substring(query.indexOf('?') + 1).split("&");
                for (String param : queryParams) {
                    String[] keyValue = param.split("=");
                    if (keyValue.length == 2 && "sessionId".equals(keyValue[0])) {
                        sessionId = keyValue[1];
                        break;
                    }
                }
            }

            if (NetworkSystem.this.requireAuthentication) {
                if (sessionId == null || !NetworkSystem.this.validSessionIds.containsKey(sessionId)) {
                    // Rejected before any Session exists, so no observers run and onMessage
                    // ignores the socket.
                    conn.close(CloseFrame.NORMAL, "Unauthorized");
                    return;
                }
            }

            if (sessionId == null) {
                // Only reached when authentication is off and no id was given.
                sessionId = UUID.randomUUID().toString();
            }

            Session session = new Session(conn, sessionId);

            if (NetworkSystem.this.validSessionIds.containsKey(sessionId)) {
                session.setName(NetworkSystem.this.validSessionIds.get(sessionId));
                session.setCustomId(sessionId);
            }

            // A reconnect with an id already in use replaces the older session: it is closed with
            // "Replaced", disconnect observers run for it, then connect observers run for the new
            // one. Its later onClose no longer finds it, so it is reported only once.
            Session replaced = sessions.put(sessionId, session);
            if (replaced != null) {
                replaced.close("Replaced");
                notifyClientDisconnectedObservers(replaced);
            }
            notifyClientConnectedObservers(session);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Session session = null;
            // Linear scan by socket identity, because the map key may have been changed by an
            // identify message.
            for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                if (entry.getValue().socket == conn) {
                    session = entry.getValue();
                    sessions.remove(entry.getKey());
                    break;
                }
            }

            if (session != null) {
                notifyClientDisconnectedObservers(session);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Session session = null;
            // Frames from sockets not in the map are dropped.
            for (Session s : sessions.values()) {
                if (s.socket == conn) {
                    session = s;
                    break;
                }
            }

            if (session != null) {
                handleMessage(message, session);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            // With a null connection only the error observers run. Otherwise the session is
            // removed here, so a following onClose finds nothing and disconnect is reported once.
            notifyErrorObservers(ex);

            if (conn != null) {
                for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                    if (entry.getValue().socket == conn) {
                        sessions.remove(entry.getKey());
                        notifyClientDisconnectedObservers(entry.getValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Client side: onOpen sends the identify message if a client session id was set, then reports
     * the server as a connected Session with id "server". onClose is empty, so disconnect
     * observers never run on this side.
     */
    private class InternalClient extends WebSocketClient {
        public InternalClient(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            if (useCustomClientSessionId && clientSessionId != null) {
                JsonObject identifyJson = new JsonObject();
                identifyJson.addProperty("packetId", "_system_identify");
                identifyJson.addProperty("sessionId", clientSessionId);
                identifyJson.addProperty("clientName", systemName);

                send(identifyJson.toString());
            }
            notifyClientConnectedObservers(new Session(this, "server"));
        }

        @Override
        public void onMessage(String message) {
            // A new Session is made for each frame, so attributes set on it in one observer call
            // are gone by the next frame.
            handleMessage(message, new Session(this, "server"));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            notifyErrorObservers(ex);
        }
    }
}
