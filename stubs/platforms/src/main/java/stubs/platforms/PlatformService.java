// Stand-in for a streaming service's servers: the common shape of each service stand-in (CHZZK, later SOOP and YouTube).
package stubs.platforms;

import java.io.IOException;

public interface PlatformService {
    /** Starts listening on localhost; port 0 picks a free one. Returns the HTTP port. */
    int start(int port) throws IOException;

    void stop();

    /** The mod's system properties that point it at this service on the given port. */
    String settings(int port);

    /** The operator commands that command(line) reads, as Main lists them. */
    default String commands() {
        return "chat <viewer> <message>, donate <viewer> <amount> <message>, live on|off";
    }

    /** Runs one operator command (as typed on standard input) and returns what to print. */
    String command(String line);
}
