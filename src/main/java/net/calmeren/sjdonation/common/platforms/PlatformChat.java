package net.calmeren.sjdonation.common.platforms;

/**
 * A platform's open chat connection, passed to IPlatform's onLogin, onLogout, onChat and
 * onDonation callbacks.
 */
public interface PlatformChat {
    /** Closes the connection; chat and donations stop arriving. */
    void close();
}
