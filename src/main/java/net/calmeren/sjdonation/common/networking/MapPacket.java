package net.calmeren.sjdonation.common.networking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.calmeren.sjcore.libs.google.gson.JsonElement;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.google.gson.JsonParser;

/**
 * Carries string values by key. Like SimplePacket, the values sit beside packetId and sender at
 * the top level of the JSON object.
 */
public class MapPacket implements Packet {
    private String packetId;
    private String sender;
    private final Map<String, String> values = new LinkedHashMap<>();

    public MapPacket() {
        this.packetId = "map";
    }

    public MapPacket(String packetId, String sender) {
        this.packetId = packetId;
        this.sender = sender;
    }

    @Override
    public String getPacketId() {
        return packetId;
    }

    @Override
    public String serialize() {
        JsonObject json = new JsonObject();
        json.addProperty("packetId", packetId);
        if (sender != null) {
            json.addProperty("sender", sender);
        }
        values.forEach(json::addProperty);
        return json.toString();
    }

    @Override
    public void deserialize(String data) {
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        values.clear();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().isJsonNull() ? null : entry.getValue().getAsString();
            if (key.equals("packetId")) {
                packetId = value;
            } else if (key.equals("sender")) {
                sender = value;
            } else {
                values.put(key, value);
            }
        }
    }

    public MapPacket put(String key, Object value) {
        values.put(key, value == null ? null : String.valueOf(value));
        return this;
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getSender() {
        return sender;
    }
}
