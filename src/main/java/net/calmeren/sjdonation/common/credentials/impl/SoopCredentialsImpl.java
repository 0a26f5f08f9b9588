package net.calmeren.sjdonation.common.credentials.impl;

public final class SoopCredentialsImpl extends SimpleCredentials {
    private static final SoopCredentialsImpl INSTANCE = new SoopCredentialsImpl();

    private SoopCredentialsImpl() {
    }

    public static SoopCredentialsImpl getInstance() {
        return INSTANCE;
    }
}
