/*
 * Holds one platform's client id and client secret, which the relay's credential packets fill in.
 */
package net.calmeren.sjdonation.common.credentials.interfaces;

public interface ICredentials {
    void setClientId(String clientId);
    void setClientSecret(String clientSecret);
    String getClientId();
    String getClientSecret();
}
