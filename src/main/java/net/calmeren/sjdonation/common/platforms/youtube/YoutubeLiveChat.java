package net.calmeren.sjdonation.common.platforms.youtube;

import java.util.function.Consumer;

import net.calmeren.sjcore.libs.google.gson.JsonElement;
import net.calmeren.sjcore.libs.google.gson.JsonObject;
import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.messages.SimpleMessage;
import net.calmeren.sjdonation.common.platforms.LoginException;
import net.calmeren.sjdonation.common.platforms.PlatformChat;
import net.calmeren.sjdonation.common.platforms.PlatformHttp;

/**
 * A YouTube live chat read page by page (liveChatMessages.list). The first page is the chat's
 * recent history, from before the login: it only gives the next page token and is not passed on.
 * Every later page's messages go to the handler, oldest first; the next page is asked for after
 * the pollingIntervalMillis of the last one. A refusal (the chat ended, the token expired) stops
 * the reading; another failure is tried again after the interval.
 */
public class YoutubeLiveChat implements PlatformChat {
    private final String messagesUrl;
    private final String accessToken;
    private final Consumer<JsonObject> handler;
    private volatile boolean closed;
    private Thread reader;
    private String pageToken;
    private long interval;

    /** messagesUrl: liveChat/messages with liveChatId and part, without pageToken. */
    public YoutubeLiveChat(String messagesUrl, String accessToken, Consumer<JsonObject> handler) {
        this.messagesUrl = messagesUrl;
        this.accessToken = accessToken;
        this.handler = handler;
    }

    /** Reads the first page, then the following ones on a daemon thread. */
    public void open() throws LoginException, InterruptedException {
        turnPage(PlatformHttp.get(messagesUrl, accessToken));
        reader = new Thread(this::read, "YouTube-chat");
        reader.setDaemon(true);
        reader.start();
    }

    private void turnPage(JsonObject page) throws LoginException {
        if (!page.has("nextPageToken")) {
            throw LoginException.failed("no nextPageToken");
        }
        pageToken = page.get("nextPageToken").getAsString();
        interval = page.has("pollingIntervalMillis") ? page.get("pollingIntervalMillis").getAsLong() : 5000;
    }

    private void read() {
        while (!closed) {
            try {
                Thread.sleep(interval);
                JsonObject page = PlatformHttp.get(messagesUrl + "&pageToken=" + PlatformHttp.encode(pageToken), accessToken);
                if (page.has("items") && !closed) {
                    for (JsonElement item : page.getAsJsonArray("items")) {
                        dispatch(item.getAsJsonObject());
                    }
                }
                turnPage(page);
            } catch (InterruptedException e) {
                return;
            } catch (LoginException e) {
                SJDonation.getLogger().warn("YouTube live chat: " + e.getMessage());
                if (e.getSimpleMessage() == SimpleMessage.INVALID_LOGIN_INFO) {
                    return;
                }
            }
        }
    }

    private void dispatch(JsonObject item) {
        try {
            handler.accept(item);
        } catch (RuntimeException e) {
            SJDonation.getLogger().warn("YouTube live chat message: " + e);
        }
    }

    @Override
    public void close() {
        closed = true;
        if (reader != null) {
            reader.interrupt();
        }
    }
}
