/*
 * Runs the SOOP login end to end against a local SoopService and a TestRelay. ListSoop records
 * every line shown to the player in a list, and browse follows the last shown link through the
 * service to the platform's callback. The system properties set in startServiceAndRelay point the
 * platform's API, live-status and chat endpoints at that service before any platform code runs.
 * SJDonation is connected to the relay, so each login, chat and donation packet can be read back
 * with relay.next. Before every test, reset restores the credentials, marks the stream live, and
 * drops any login, HTTP server and saved token left by the previous test.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
import net.calmeren.sjdonation.common.platforms.impl.SoopPlatform;
import stubs.platforms.ChzzkService;
import stubs.platforms.SoopService;

class SoopPlatformTest {
    /** A per-version class as the adapters write it; the player is the list of lines it was shown. */
    static final class ListSoop extends SoopPlatform<List<String>> {
        @Override
        protected void sendText(List<String> player, String text) {
            // Plain messages become one list entry each, so last() returns the newest message.
            player.add(text);
        }

        @Override
        protected void sendLink(List<String> player, String text, String hoverText, String url) {
            player.add(String.join("|", text, hoverText, url));
        }
    }

    private static final PlatformType SOOP = PlatformType.SOOP;
    /**
     * Redirect.NORMAL lets a single send go from the authorize link through the service's redirect
     * to the platform's callback, so the login finishes before send returns.
     */
    private static final HttpClient BROWSER = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private static SoopService service;
    private static TestRelay relay;

    /**
     * JUnit builds a new test instance for each test method by default, so every test gets its own
     * platform and player list.
     */
    private final ListSoop platform = new ListSoop();
    /**
     * CopyOnWriteArrayList lets the test read the list while another thread may be appending lines
     * to it, without any locking.
     */
    private final List<String> player = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServiceAndRelay() throws Exception {
        // The callback port is chosen and published before the service is built, because the
        // redirect URI given to the service must name the same port the platform listens on.
        int callbackPort = TestRelay.freePort();
        System.setProperty("sjdonation.soop.callback-port", String.valueOf(callbackPort));
        // These credentials match the ones reset sets before each test, so the service accepts the
        // platform's login.
        service = new SoopService("soop-id", "soop-secret", "streamer", "http://localhost:" + callbackPort + "/callback");
        // The result of start(0) is used as the service's port, and base becomes the root URL for
        // every SOOP endpoint.
        String base = "http://localhost:" + service.start(0);
        System.setProperty("sjdonation.soop.api-url", base);
        System.setProperty("sjdonation.soop.live-url", base);
        // The "ws" scheme makes the chat connection use plain WebSocket to the local service
        // instead of a secure one.
        System.setProperty("sjdonation.soop.chat-scheme", "ws");
        relay = new TestRelay();
        SJDonation.connect("127.0.0.1", "Steve");
        // Tests read packets from the relay, so setup blocks until the relay has exactly one
        // session, the one opened as Steve.
        TestRelay.await(() -> relay.server.getSessionCount() == 1);
    }

    @AfterAll
    static void stop() {
        // Teardown is static and cannot reach the per-test instances, so it logs out, stops HTTP
        // and clears the token through a new ListSoop.
        ListSoop soop = new ListSoop();
        soop.logOut();
        soop.shutDownHttp();
        soop.clearAccessToken();
        // Blank credentials keep later test classes from starting with SOOP's test values.
        SOOP.getCredentials().setClientId("");
        SOOP.getCredentials().setClientSecret("");
        SJDonation.disconnect();
        relay.server.shutdown();
        service.stop();
    }

    @BeforeEach
    void reset() {
        SOOP.getCredentials().setClientId("soop-id");
        SOOP.getCredentials().setClientSecret("soop-secret");
        service.setLive(true);
        // Logging out, stopping the callback HTTP server and deleting the token make each test
        // begin a fresh login rather than resume one from a saved token.
        platform.logOut();
        platform.shutDownHttp();
        platform.clearAccessToken();
    }

    /** The browser opens the last link the player was shown, through the service back to the callback. */
    private static HttpResponse<String> browse(HttpClient browser, List<String> player) throws Exception {
        String link = player.get(player.size() - 1);
        // The caller chooses the client: BROWSER follows redirects to the callback, while a
        // default HttpClient stops at the first redirect and returns it.
        return browser.send(HttpRequest.newBuilder(URI.create(link.substring(link.lastIndexOf('|') + 1))).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String last() {
        return player.get(player.size() - 1);
    }

    @Test
    void loginThroughTheServiceRelaysLoginChatAndBalloons() throws Exception {
        // login returns true once the login link has been shown; the browse that follows completes
        // the flow through the service.
        assertTrue(platform.login(player));
        browse(BROWSER, player);
        assertEquals(SimpleMessage.LOGIN_SUCCESS.get(SOOP), last());
        assertEquals("SOOP.json", platform.getAccessTokenPath().getFileName().toString());
        AccessTokenManager.TokenInfo saved = new AccessTokenManager(platform.getAccessTokenPath().toString()).getTokenInfo();
        // The saved token must be non-empty, with the 28800 expiry the service issued and the
        // streamer's id as the bjId.
        assertEquals(List.of(false, 28800, "streamer"), List.of(saved.getToken().isEmpty(), saved.getExpiresIn(), saved.getBjId()));
        MapPacket login = relay.next(PacketType.PLATFORM_LOGIN());
        // relay.next waits for the login packet the platform sent after the callback.
        assertEquals(List.of("SOOP", "streamer"), List.of(login.get(PacketKeys.PLATFORM), login.get(PacketKeys.BJ_ID)));

        assertEquals(1, service.chat("viewer1", "hello"));
        MapPacket chat = relay.next(PacketType.PLATFORM_CHAT());
        // A chat from viewer1 arrives keyed by the id SoopService derives from the nickname, with
        // the nickname and the message kept as sent.
        assertEquals(List.of("SOOP", "streamer", SoopService.idOf("viewer1"), "viewer1", "hello"), List.of(chat.get(PacketKeys.PLATFORM),
                chat.get(PacketKeys.BJ_ID), chat.get(PacketKeys.USER_ID), chat.get(PacketKeys.NICKNAME), chat.get(PacketKeys.MESSAGE)));
        service.balloon("viewer1", 10);
        MapPacket donation = relay.next(PacketType.PLATFORM_DONATION());
        // A 10-balloon gift becomes a donation packet with an empty message, the amount as the
        // string "10", and the donation type CHAT.
        assertEquals(List.of(SoopService.idOf("viewer1"), "viewer1", "", "10", "CHAT"), List.of(donation.get(PacketKeys.USER_ID),
                donation.get(PacketKeys.NICKNAME), donation.get(PacketKeys.MESSAGE), donation.get(PacketKeys.AMOUNT), donation.get(PacketKeys.DONATION_TYPE)));
    }

    @Test
    void notStreamingIsNotBroadcast() throws Exception {
        service.setLive(false);
        // With the stream offline, the callback still completes, but the last line shown is
        // IS_NOT_BROADCAST and the platform stays logged out.
        platform.login(player);
        browse(BROWSER, player);
        assertEquals(SimpleMessage.IS_NOT_BROADCAST.get(SOOP), last());
        assertFalse(platform.isLogined());
    }

    @Test
    void savedTokenWhenTheBroadcastEndedIsNotBroadcast() throws Exception {
        // The first login saves a token, which autoLogin later reuses after the stream has gone
        // offline.
        platform.login(player);
        browse(BROWSER, player);
        platform.logOut(player);
        service.setLive(false);
        // autoLogin finds the broadcast ended and reports IS_NOT_BROADCAST instead of logging in.
        platform.autoLogin(player);
        assertEquals(SimpleMessage.IS_NOT_BROADCAST.get(SOOP), last());
        assertFalse(platform.isLogined());
    }

    /** SOOP's authorize page documents no state: a callback without one finishes the login in progress. */
    @Test
    void callbackWithoutStateFinishesTheLoginInProgress() throws Exception {
        platform.login(player);
        // HttpClient.newHttpClient does not follow redirects, so the response is the service's
        // redirect and its Location header holds the callback URL.
        HttpResponse<String> redirect = browse(HttpClient.newHttpClient(), player);
        // The pattern removes the first "&state=..." parameter up to the next '&':
        // "/callback?code=c&state=s" becomes "/callback?code=c". A state given as the first
        // parameter, after '?', is left in place.
        String callback = redirect.headers().firstValue("Location").orElseThrow().replaceFirst("&state=[^&]*", "");
        BROWSER.send(HttpRequest.newBuilder(URI.create(callback)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(SimpleMessage.LOGIN_SUCCESS.get(SOOP), last());
    }

    @Test
    void chzzkAndSoopLogInAtOnce() throws Exception {
        ChzzkService chzzkService = new ChzzkService("chzzk-id", "chzzk-secret", "streamer");
        // The CHZZK service gets its own port, and all three CHZZK endpoint properties point at
        // it.
        String base = "http://localhost:" + chzzkService.start(0);
        for (String key : List.of("auth-url", "api-url", "service-url")) {
            System.setProperty("sjdonation.chzzk." + key, base);
        }
        // CHZZK needs its own callback port, separate from SOOP's, because both platforms'
        // callback servers run at the same time.
        System.setProperty("sjdonation.chzzk.callback-port", String.valueOf(TestRelay.freePort()));
        PlatformType.CHZZK.getCredentials().setClientId("chzzk-id");
        PlatformType.CHZZK.getCredentials().setClientSecret("chzzk-secret");
        ChzzkPlatformTest.ListChzzk chzzk = new ChzzkPlatformTest.ListChzzk();
        List<String> chzzkPlayer = new CopyOnWriteArrayList<>();
        // Two threads let both browsers follow their links at once, so both logins are in progress
        // together.
        ExecutorService browsers = Executors.newFixedThreadPool(2);
        try {
            chzzk.logOut();
            chzzk.shutDownHttp();
            // Because && short-circuits, SOOP's login is attempted only if CHZZK's login returned
            // true.
            assertTrue(chzzk.login(chzzkPlayer) && platform.login(player));
            // invokeAll cancels any task still running after 30 seconds; get then throws
            // CancellationException for it, or ExecutionException if the browse failed.
            for (Future<?> done : browsers.invokeAll(List.of(() -> browse(BROWSER, chzzkPlayer), () -> browse(BROWSER, player)), 30, TimeUnit.SECONDS)) {
                done.get();
            }
            assertEquals(SimpleMessage.LOGIN_SUCCESS.get(PlatformType.CHZZK), chzzkPlayer.get(chzzkPlayer.size() - 1));
            assertEquals(SimpleMessage.LOGIN_SUCCESS.get(SOOP), last());
            assertTrue(chzzk.isLogined() && platform.isLogined());
        } finally {
            // The cleanup leaves no CHZZK login, server, token or credentials behind for other
            // tests, even when an assertion fails.
            browsers.shutdownNow();
            chzzk.logOut();
            chzzk.shutDownHttp();
            chzzk.clearAccessToken();
            PlatformType.CHZZK.getCredentials().setClientId("");
            PlatformType.CHZZK.getCredentials().setClientSecret("");
            chzzkService.stop();
        }
    }
}
