/*
 * Runs the YouTube login end to end against a local YoutubeService and a TestRelay. ListYoutube
 * stores only the URL of a link, so the first entry in the player list is the login link.
 * loginThroughBrowser opens that link with a client that follows redirects through the service to
 * the platform's callback, then returns the last line shown. Setup points the auth, token and API
 * URLs at the service and connects SJDonation to the relay as Steve. reset restores the
 * credentials and the live state and drops any earlier login and token before each test.
 */
package net.calmeren.sjdonation.common.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.calmeren.sjdonation.common.SJDonation;
import net.calmeren.sjdonation.common.TestRelay;
import net.calmeren.sjdonation.common.messages.SimpleMessage;
import net.calmeren.sjdonation.common.networking.MapPacket;
import net.calmeren.sjdonation.common.networking.PacketKeys;
import net.calmeren.sjdonation.common.networking.PacketType;
import net.calmeren.sjdonation.common.platforms.impl.YoutubePlatform;
import stubs.platforms.YoutubeService;

class YoutubePlatformTest {
    /** A per-version class as the adapters write it; the player is the list of lines it was shown. */
    static final class ListYoutube extends YoutubePlatform<List<String>> {
        @Override
        protected void sendText(List<String> player, String text) {
            player.add(text);
        }

        @Override
        protected void sendLink(List<String> player, String text, String hoverText, String url) {
            // Only the URL is recorded, so player.get(0) after login is the link to open.
            player.add(url);
        }
    }

    private static final PlatformType YOUTUBE = PlatformType.YOUTUBE;
    private static YoutubeService service;
    private static TestRelay relay;

    private final ListYoutube platform = new ListYoutube();
    private final List<String> player = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServiceAndRelay() throws Exception {
        service = new YoutubeService("youtube-id", "youtube-secret", "streamer", 50);
        String base = "http://localhost:" + service.start(0);
        // All three YouTube endpoints use the same service base URL.
        for (String key : List.of("auth-url", "token-url", "api-url")) {
            System.setProperty("sjdonation.youtube." + key, base);
        }
        // A free callback port is set before any platform reads it.
        System.setProperty("sjdonation.youtube.callback-port", String.valueOf(TestRelay.freePort()));
        relay = new TestRelay();
        SJDonation.connect("127.0.0.1", "Steve");
        // Setup blocks until the relay holds the one session, so relay.next in the tests has a
        // sender to receive from.
        TestRelay.await(() -> relay.server.getSessionCount() == 1);
    }

    @AfterAll
    static void stop() {
        // Teardown is static and cannot reach the test instance, so it uses new ListYoutube
        // objects.
        new ListYoutube().logOut();
        new ListYoutube().shutDownHttp();
        // Blank credentials keep later test classes from inheriting YouTube's test values.
        YOUTUBE.getCredentials().setClientId("");
        YOUTUBE.getCredentials().setClientSecret("");
        SJDonation.disconnect();
        relay.server.shutdown();
        service.stop();
    }

    @BeforeEach
    void reset() {
        YOUTUBE.getCredentials().setClientId("youtube-id");
        YOUTUBE.getCredentials().setClientSecret("youtube-secret");
        service.setLive(true);
        platform.logOut();
        // Clearing the saved token makes the next login go through the browser rather than reuse a
        // token.
        platform.clearAccessToken();
    }

    /** login(player), then the browser follows the link through Google's stand-in back to the callback. */
    private String loginThroughBrowser() throws Exception {
        // Each test has a new, empty player list, so after login its first entry is the login
        // link.
        assertTrue(platform.login(player));
        HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
        // The redirects are followed to the callback, so the login outcome is shown before send
        // returns.
        browser.send(HttpRequest.newBuilder(URI.create(player.get(0))).build(), HttpResponse.BodyHandlers.ofString());
        return player.get(player.size() - 1);
    }

    @Test
    void loginThroughTheServiceRelaysLaterChatAndSuperChat() throws Exception {
        // This chat is sent before login; the first chat packet read below must be the later
        // "hello".
        service.chat("viewer0", "before the login");
        assertEquals(SimpleMessage.LOGIN_SUCCESS.get(YOUTUBE), loginThroughBrowser());
        assertTrue(platform.getAccessTokenPath().endsWith("YOUTUBE.json"));
        AccessTokenManager.TokenInfo saved = new AccessTokenManager(platform.getAccessTokenPath().toString()).getTokenInfo();
        // The saved token has the 3599 expiry the service issued, and its bjId is the channel id
        // rather than the streamer name.
        assertEquals(List.of(3599, service.getChannelId()), List.of(saved.getExpiresIn(), saved.getBjId()));
        MapPacket login = relay.next(PacketType.PLATFORM_LOGIN());
        assertEquals(List.of("YOUTUBE", service.getChannelId()), List.of(login.get(PacketKeys.PLATFORM), login.get(PacketKeys.BJ_ID)));

        service.chat("viewer1", "hello");
        MapPacket chat = relay.next(PacketType.PLATFORM_CHAT());
        // Chat packets carry the channel id as BJ_ID, and the user id YoutubeService derives from
        // the nickname.
        assertEquals(List.of(service.getChannelId(), YoutubeService.idOf("viewer1"), "viewer1", "hello"), List.of(chat.get(PacketKeys.BJ_ID),
                chat.get(PacketKeys.USER_ID), chat.get(PacketKeys.NICKNAME), chat.get(PacketKeys.MESSAGE)));
        service.superChat("viewer1", 5000, "thanks");
        MapPacket donation = relay.next(PacketType.PLATFORM_DONATION());
        // A Super Chat of 5000 with "thanks" becomes a donation packet with the amount as the
        // string "5000" and the donation type CHAT.
        assertEquals(List.of("YOUTUBE", YoutubeService.idOf("viewer1"), "viewer1", "thanks", "5000", "CHAT"), List.of(donation.get(PacketKeys.PLATFORM),
                donation.get(PacketKeys.USER_ID), donation.get(PacketKeys.NICKNAME), donation.get(PacketKeys.MESSAGE),
                donation.get(PacketKeys.AMOUNT), donation.get(PacketKeys.DONATION_TYPE)));
    }

    @Test
    void refusedClientSecretIsInvalidLoginInfo() throws Exception {
        // The service refuses the token request with a wrong secret, and after the browser flow
        // the platform reports INVALID_LOGIN_INFO.
        YOUTUBE.getCredentials().setClientSecret("wrong");
        assertEquals(SimpleMessage.INVALID_LOGIN_INFO.get(YOUTUBE), loginThroughBrowser());
    }

    @Test
    void noActiveBroadcastIsNotBroadcast() throws Exception {
        service.setLive(false);
        // With no active broadcast, the flow ends with IS_NOT_BROADCAST and the platform is not
        // logged in for this player.
        assertEquals(SimpleMessage.IS_NOT_BROADCAST.get(YOUTUBE), loginThroughBrowser());
        assertFalse(platform.isLogined(player));
    }
}
