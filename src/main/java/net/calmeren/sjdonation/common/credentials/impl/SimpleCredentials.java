package net.calmeren.sjdonation.common.credentials.impl;

import net.calmeren.sjdonation.common.credentials.interfaces.ICredentials;

/**
 * Holds one platform's client id and secret. Both start empty, never null, so
 * PlatformType.isCredentialsEmpty() can call isEmpty() on them.
 */
public abstract class SimpleCredentials implements ICredentials {
    private volatile String clientId = "";
    private volatile String clientSecret = "";

    @Override
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }
}
