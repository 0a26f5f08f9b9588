/*
 * Drives ChzzkPlatform through a full browser login against a stub CHZZK service, with a test
 * relay receiving what the platform forwards. A login sends the player a link, and following it
 * with an HTTP client runs through the service to the local callback. The test then checks the
 * saved token, the chat and donation packets, and how a forged state, wrong credentials, an
 * offline channel, a taken port, logout and auto-login are handled. Setup is static and shared,
 * and each test resets credentials, live state, login and token.
 */
package net.calmeren.sjdonation.common.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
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
import net.calmeren.sjdonation.common.platforms.impl.ChzzkPlatform;
import stubs.platforms.ChzzkService;

class ChzzkPlatformTest {
    /** A per-version class as the adapters write it; the player is the list of lines it was shown. */
    static final class ListChzzk extends ChzzkPlatform<List<String>> {
        @Override
        protected void sendText(List<String> player, String text) {
            player.add(text);
        }

        @Override
        protected void sendLink(List<String> player, String text, String hoverText, String url) {
            // A link is stored as text|hoverText|url, so the URL is everything after the last '|'.
            player.add(text + "|" + hoverText + "|" + url);
        }
    }

    private static final PlatformType CHZZK = PlatformType.CHZZK;
    /**
     * Following redirects lets one send go from the service's auth page to the local callback.
     */
    private static final HttpClient BROWSER = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private static ChzzkService service;
    private static TestRelay relay;
    private static int callbackPort;

    private final ListChzzk platform = new ListChzzk();
    private final List<String> player = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServiceAndRelay() throws Exception {
        service = new ChzzkService("chzzk-id", "chzzk-secret", "streamer");
        String base = "http://localhost:" + service.start(0);
        for (String key : List.of("auth-url", "api-url", "service-url")) {
            System.setProperty("sjdonation.chzzk." + key, base);
        }
        callbackPort = TestRelay.freePort();
        System.setProperty("sjdonation.chzzk.callback-port", String.valueOf(callbackPort));
        relay = new TestRelay();
        SJDonation.connect("127.0.0.1", "Steve");
        TestRelay.await(() -> relay.server.getSessionCount() == 1);
    }

    @AfterAll
    static void stop() {
        // A fresh instance is used to stop the callback server and clean up. The tests rely on
        // login and HTTP state being shared across instances, as the auto-login test also shows.
        new ListChzzk().shutDownHttp();
        SJDonation.disconnect();
        relay.server.shutdown();
        service.stop();
    }

    @BeforeEach
    void reset() {
        // Every test starts with valid credentials, a live channel, no login, no callback server
        // and no saved token.
        CHZZK.getCredentials().setClientId("chzzk-id");
        CHZZK.getCredentials().setClientSecret("chzzk-secret");
        service.setLive(true);
        platform.logOut();
        platform.shutDownHttp();
        platform.clearAccessToken();
    }

    /** login(player), then the browser follows the link through the service back to the callback. */
    private HttpResponse<String> loginThroughBrowser() throws Exception {
        // Login returns true once the link is sent, before the browser has done anything.
        assertTrue(platform.login(player));
        String link = last();
        return BROWSER.send(HttpRequest.newBuilder(URI.create(link.substring(link.lastIndexOf('|') + 1))).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String last() {
        return player.get(player.size() - 1);
    }

    @Test
    void loginThroughTheServiceRelaysLoginChatAndDonation() throws Exception {
        loginThroughBrowser();
        assertTrue(player.get(0).startsWith(SimpleMessage.CLICK_TO_LOGIN.get(CHZZK) + "|" + SimpleMessage.CLICK_TO_REDIRECT.get(CHZZK) + "|"));
        assertEquals(SimpleMessage.LOGIN_SUCCESS.get(CHZZK), last());
        AccessTokenManager.TokenInfo saved = new AccessTokenManager(platform.getAccessTokenPath().toString()).getTokenInfo();
        // The saved token must be non-empty and have the service's lifetime of 86400, stored for
        // the streamer's channel.
        assertEquals(List.of(false, 86400, service.getChannelId()), List.of(saved.getToken().isEmpty(), saved.getExpiresIn(), saved.getBjId()));
        MapPacket login = relay.next(PacketType.PLATFORM_LOGIN());
        assertEquals(List.of("CHZZK", service.getChannelId()), List.of(login.get(PacketKeys.PLATFORM), login.get(PacketKeys.BJ_ID)));

        assertEquals(1, service.chat("viewer1", "hello"));
        MapPacket chat = relay.next(PacketType.PLATFORM_CHAT());
        assertEquals(List.of("CHZZK", service.getChannelId(), ChzzkService.idOf("viewer1"), "viewer1", "hello"), List.of(chat.get(PacketKeys.PLATFORM),
                chat.get(PacketKeys.BJ_ID), chat.get(PacketKeys.USER_ID), chat.get(PacketKeys.NICKNAME), chat.get(PacketKeys.MESSAGE)));
        service.donate("viewer1", 1000, "thanks");
        MapPacket donation = relay.next(PacketType.PLATFORM_DONATION());
        // The amount travels as the string "1000", which the plugin parses back with
        // Integer.parseInt.
        assertEquals(List.of(ChzzkService.idOf("viewer1"), "viewer1", "thanks", "1000", "CHAT"), List.of(donation.get(PacketKeys.USER_ID),
                donation.get(PacketKeys.NICKNAME), donation.get(PacketKeys.MESSAGE), donation.get(PacketKeys.AMOUNT), donation.get(PacketKeys.DONATION_TYPE)));
    }

    @Test
    void emptyCredentialsCannotLogin() {
        CHZZK.getCredentials().setClientSecret("");
        assertFalse(platform.login(player));
        assertEquals(List.of(SimpleMessage.CANNOT_LOGIN.get(CHZZK)), player);
    }

    @Test
    void takenCallbackPortIsReported() throws Exception {
        try (ServerSocket taken = new ServerSocket(callbackPort)) {
            // While another socket holds the callback port, login fails and shows only the port
            // message, with the port number in it.
            assertFalse(platform.login(player));
        }
        assertEquals(List.of(SimpleMessage.PORT_ALREADY_BIND.get(CHZZK, callbackPort)), player);
    }

    @Test
    void callbackWithAnotherStateIsRefused() throws Exception {
        platform.login(player);
        URI forged = URI.create("http://localhost:" + callbackPort + "/callback?code=x&state=forged");
        // A state that does not match the pending login gets 400 and adds no line, so the link
        // stays the only output.
        assertEquals(400, BROWSER.send(HttpRequest.newBuilder(forged).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(1, player.size());
    }

    @Test
    void refusedExchangeIsInvalidLoginInfo() throws Exception {
        // The stub refuses the token exchange for a wrong secret, and the player sees
        // INVALID_LOGIN_INFO with no login.
        CHZZK.getCredentials().setClientSecret("wrong");
        loginThroughBrowser();
        assertEquals(SimpleMessage.INVALID_LOGIN_INFO.get(CHZZK), last());
        assertFalse(platform.isLogined(player));
    }

    @Test
    void channelNotLiveIsNotBroadcast() throws Exception {
        // With the channel offline, the exchange completes but the platform reports
        // IS_NOT_BROADCAST and stays logged out.
        service.setLive(false);
        loginThroughBrowser();
        assertEquals(SimpleMessage.IS_NOT_BROADCAST.get(CHZZK), last());
        assertFalse(platform.isLogined(player));
    }

    @Test
    void logOutTwiceThenAutoLoginWithTheSavedToken() throws Exception {
        loginThroughBrowser();
        // After a successful login the callback server can be stopped, and the port is then free.
        platform.shutDownHttp();
        assertFalse(platform.isPortInUse(callbackPort));

        assertTrue(platform.logOut(player));
        assertEquals(SimpleMessage.LOGOUT_SUCCESS.get(CHZZK), last());
        assertEquals("CHZZK", relay.next(PacketType.PLATFORM_LOGOUT()).get(PacketKeys.PLATFORM));
        // A second logout returns false and shows ALREADY_LOGOUT instead of sending another logout
        // packet.
        assertFalse(platform.logOut(player));
        assertEquals(SimpleMessage.ALREADY_LOGOUT.get(CHZZK), last());

        // Auto-login uses the token saved on disk, so it succeeds without the browser and without
        // reopening the callback port.
        new ListChzzk().autoLogin(player);
        assertEquals(SimpleMessage.LOGIN_SUCCESS.get(CHZZK), last());
        assertTrue(platform.isLogined());
        assertFalse(platform.isPortInUse(callbackPort));
    }
}
