package net.calmeren.sjdonation.common.credentials.impl;

public final class ChzzkCredentialsImpl extends SimpleCredentials {
    private static final ChzzkCredentialsImpl INSTANCE = new ChzzkCredentialsImpl();

    private ChzzkCredentialsImpl() {
    }

    public static ChzzkCredentialsImpl getInstance() {
        return INSTANCE;
    }
}
