/*
 * Carries a packet id, an optional sender and an ordered list of strings, and converts them to and
 * from a flat JSON object. serialize writes each non-null string under "value" plus its index,
 * along with valueCount. deserialize rebuilds the list from those keys and puts null where an
 * index has no key, so positions survive a round trip. The mutators return the packet itself so
 * calls can be chained.
 */
package net.calmeren.sjdonation.common.networking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjcore.libs.google.gson.JsonParser;

public class MultiStringPacket implements Packet {
    private String packetId;
    private String sender;
    /**
     * Ordered values that may include null entries; each entry keeps its index through serialize
     * and deserialize.
     */
    private final List<String> stringValues = new ArrayList<>();

    public MultiStringPacket() {
        this.packetId = "multi_string";
    }

    public MultiStringPacket(String packetId) {
        this.packetId = packetId;
    }

    public MultiStringPacket(String packetId, String sender) {
        this.packetId = packetId;
        this.sender = sender;
    }

    /**
     * A null varargs array leaves the list empty instead of throwing.
     */
    public MultiStringPacket(String packetId, String sender, String... strings) {
        this.packetId = packetId;
        this.sender = sender;
        if (strings != null) {
            stringValues.addAll(Arrays.asList(strings));
        }
    }

    @Override
    public String getPacketId() {
        return packetId;
    }

    @Override
    public String serialize() {
        JsonObject json = new JsonObject();
        json.addProperty("packetId", packetId);
        // With no sender the key is left out, and deserialize then keeps whatever sender the
        // receiving packet already had.
        if (sender != null) {
            json.addProperty("sender", sender);
        }

        // 여러 문자열 값 저장
        for (int i = 0; i < stringValues.size(); i++) {
            String value = stringValues.get(i);
            if (value != null) {
                json.addProperty("value" + i, value);
            }
        }
        // valueCount is the full list size, nulls included: ["a", null, "c"] yields value0, value2
        // and valueCount 3.
        json.addProperty("valueCount", stringValues.size());

        return json.toString();
    }

    @Override
    public void deserialize(String data) {
        // Fields whose keys are absent keep their current values, while the list is cleared and
        // rebuilt from the JSON.
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        if (json.has("packetId")) {
            packetId = json.get("packetId").getAsString();
        }
        if (json.has("sender")) {
            sender = json.get("sender").getAsString();
        }

        // 문자열 값들 복원
        stringValues.clear();
        // Without valueCount the list stays empty even if value keys are present.
        int valueCount = 0;
        if (json.has("valueCount")) {
            valueCount = json.get("valueCount").getAsInt();
        }

        for (int i = 0; i < valueCount; i++) {
            String key = "value" + i;
            if (json.has(key)) {
                stringValues.add(json.get(key).getAsString());
            } else {
                stringValues.add(null);
            }
        }
    }

    /**
     * 보낸이 설정
     */
    public MultiStringPacket setSender(String sender) {
        this.sender = sender;
        return this;
    }

    /**
     * 보낸이 반환
     */
    public String getSender() {
        return sender;
    }

    /**
     * 문자열 추가
     */
    public MultiStringPacket addString(String value) {
        this.stringValues.add(value);
        return this;
    }

    /**
     * 여러 문자열 추가
     */
    public MultiStringPacket addStrings(String... values) {
        if (values != null) {
            stringValues.addAll(Arrays.asList(values));
        }
        return this;
    }

    /**
     * 특정 인덱스의 문자열 설정
     */
    public MultiStringPacket setString(int index, String value) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Index cannot be negative: " + index);
        }

        // 필요한 경우 리스트 크기 확장
        while (stringValues.size() <= index) {
            stringValues.add(null);
        }

        stringValues.set(index, value);
        return this;
    }

    /**
     * 특정 인덱스의 문자열 가져오기
     */
    public String getString(int index) {
        // An out-of-range index gives null instead of throwing, so null can mean either a missing
        // entry or a stored null.
        if (index < 0 || index >= stringValues.size()) {
            return null;
        }
        return stringValues.get(index);
    }

    /**
     * 문자열 개수 반환
     */
    public int getStringCount() {
        return stringValues.size();
    }

    /**
     * 모든 문자열 값 리스트 반환
     */
    public List<String> getAllStrings() {
        // Returns a copy, so changes to it do not reach the packet.
        return new ArrayList<>(stringValues);
    }

    /**
     * 모든 문자열 값 배열 반환
     */
    public String[] getAllStringsArray() {
        return stringValues.toArray(new String[0]);
    }

    /**
     * 첫 번째 문자열 값 편의 메소드
     */
    public String getFirst() {
        return getString(0);
    }

    /**
     * 두 번째 문자열 값 편의 메소드
     */
    public String getSecond() {
        return getString(1);
    }

    /**
     * 세 번째 문자열 값 편의 메소드
     */
    public String getThird() {
        return getString(2);
    }
}
