// Stand-in for the services' HTTP front: small helpers the service stand-ins share for JSON over com.sun.net.httpserver.
package stubs.platforms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.calmeren.sjcore.libs.google.gson.JsonElement;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.google.gson.JsonParser;

public final class StubHttp {
    private StubHttp() {
    }

    /** A started HTTP server on 127.0.0.1:port (0 picks a free one) with a handler per path prefix. */
    public static HttpServer serve(int port, Map<String, HttpHandler> handlers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handlers.forEach(server::createContext);
        server.start();
        return server;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    public static Map<String, String> decode(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without an equals sign and pairs with an empty name are dropped, and a
                // repeated key keeps its last value, unlike standard form decoding, which keeps a
                // pair such as "a" as name a with an empty value.
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        JsonElement json = JsonParser.parseString(body(exchange));
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The token of an "Authorization: Bearer ..." header, or null. */
    public static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    public static void json(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString());
    }

    public static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    public static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
