/*
 * A general packet whose JSON form is flat: "packetId", optional "sender" and "content", plus
 * arbitrary extra fields stored at the top level next to them. serialize builds that object, and
 * deserialize splits it back so the fixed keys go to their fields and every other key goes to
 * extraData.
 */
package net.calmeren.sjdonation.common.networking;

import net.calmeren.sjcore.libs.google.gson.Gson;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.google.gson.JsonParser;

public class SimplePacket implements Packet {
    private static final Gson GSON = new Gson();

    private String packetId;
    private String content;
    private String sender;
    /**
     * Transient only affects Gson reflection. serialize and deserialize handle this field by hand.
     */
    private transient JsonObject extraData;

    /**
     * handleMessage calls this constructor by reflection. The "unknown" id is replaced by
     * deserialize when the frame carries a packetId.
     */
    public SimplePacket() {
        this.packetId = "unknown";
        this.extraData = new JsonObject();
    }

    public SimplePacket(String packetId) {
        this.packetId = packetId;
        this.extraData = new JsonObject();
    }

    public SimplePacket(String packetId, String content) {
        this(packetId);
        this.content = content;
    }

    public SimplePacket(String packetId, String sender, String content) {
        this(packetId, content);
        this.sender = sender;
    }

    @Override
    public String getPacketId() {
        return packetId;
    }

    @Override
    public String serialize() {
        // Extras are added last, and JsonObject.add replaces an existing key, so
        // setData("content", ...) overrides content. Example: new SimplePacket("ping",
        // "hi").setData("n", 3) gives {"packetId":"ping","content":"hi","n":3}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packetId", packetId);

        if (sender != null) jsonObject.addProperty("sender", sender);
        if (content != null) jsonObject.addProperty("content", content);

        if (extraData != null) {
            extraData.entrySet().forEach(entry -> jsonObject.add(entry.getKey(), entry.getValue()));
        }

        return jsonObject.toString();
    }

    @Override
    public void deserialize(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();

        if (jsonObject.has("packetId")) {
            this.packetId = jsonObject.get("packetId").getAsString();
        }

        if (jsonObject.has("sender")) {
            this.sender = jsonObject.get("sender").getAsString();
        }

        if (jsonObject.has("content")) {
            this.content = jsonObject.get("content").getAsString();
        }

        // Extras are rebuilt on every call, so earlier extras are dropped. Fixed fields that are
        // missing from the data keep their previous values.
        this.extraData = new JsonObject();
        jsonObject.entrySet().forEach(entry -> {
            String key = entry.getKey();
            if (!key.equals("packetId") && !key.equals("sender") && !key.equals("content")) {
                extraData.add(key, entry.getValue());
            }
        });
    }

    public SimplePacket setPacketId(String packetId) {
        this.packetId = packetId;
        return this;
    }

    public SimplePacket setContent(String content) {
        this.content = content;
        return this;
    }

    public SimplePacket setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public SimplePacket setData(String key, String value) {
        extraData.addProperty(key, value);
        return this;
    }

    public SimplePacket setData(String key, Number value) {
        extraData.addProperty(key, value);
        return this;
    }

    public SimplePacket setData(String key, Boolean value) {
        extraData.addProperty(key, value);
        return this;
    }

    public String getData(String key) {
        // getAsString returns the text form of a number or boolean, e.g. 3 gives "3". Object or
        // array values throw.
        return extraData.has(key) ? extraData.get(key).getAsString() : null;
    }

    public Number getNumberData(String key) {
        return extraData.has(key) ? extraData.get(key).getAsNumber() : null;
    }

    public boolean getBooleanData(String key) {
        // A missing key reads as false.
        return extraData.has(key) && extraData.get(key).getAsBoolean();
    }

    public String getContent() {
        return content;
    }

    public String getSender() {
        return sender;
    }
}
