package net.calmeren.sjdonation.common.credentials.impl;

public final class YoutubeCredentialsImpl extends SimpleCredentials {
    private static final YoutubeCredentialsImpl INSTANCE = new YoutubeCredentialsImpl();

    private YoutubeCredentialsImpl() {
    }

    public static YoutubeCredentialsImpl getInstance() {
        return INSTANCE;
    }
}
