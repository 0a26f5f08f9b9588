// Stand-in for the streaming services' hosts: starts one service on localhost and reads operator commands from standard input.
package stubs.platforms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    private Main() {
    }

    /** Arguments: the service (chzzk, youtube) and the HTTP port (default 8090). */
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "chzzk";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        PlatformService service = create(name);
        int bound = service.start(port);
        System.out.println(name + " stand-in on http://localhost:" + bound + "; start the mod with:");
        System.out.println(service.settings(bound));
        System.out.println("commands: " + service.commands() + ", quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (!line.isBlank()) {
                System.out.println(service.command(line.trim()));
            }
        }
        service.stop();
    }

    static PlatformService create(String name) {
        switch (name) {
            case "chzzk":
                return new ChzzkService(System.getProperty("stub.chzzk.client-id", "chzzk-client"),
                        System.getProperty("stub.chzzk.client-secret", "chzzk-secret"),
                        System.getProperty("stub.chzzk.channel", "streamer"));
            case "soop":
                return new SoopService(System.getProperty("stub.soop.client-id", "soop-client"),
                        System.getProperty("stub.soop.client-secret", "soop-secret"), System.getProperty("stub.soop.bj", "streamer"),
                        System.getProperty("stub.soop.redirect-uri", "http://localhost:8081/callback"));
            case "youtube":
                return new YoutubeService(System.getProperty("stub.youtube.client-id", "youtube-client"),
                        System.getProperty("stub.youtube.client-secret", "youtube-secret"),
                        System.getProperty("stub.youtube.channel", "streamer"),
                        Integer.getInteger("stub.youtube.polling-interval", 2000));
            default:
                throw new IllegalArgumentException("unknown service: " + name);
        }
    }
}
