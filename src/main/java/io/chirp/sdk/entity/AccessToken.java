package io.chirp.sdk.entity;

/**
 * The API's access token and the time, in milliseconds since the epoch, at which it expires.
 */
public class AccessToken {

    private final String token;
    private final long expiryTimeMillis;

    /**
     * The empty token, never valid.
     */
    public AccessToken() {
        this("", 0);
    }

    public AccessToken(String token, long expiryTimeMillis) {
        this.token = token;
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public String getToken() {
        return token;
    }

    /**
     * @return true when the token is not empty and not yet expired
     */
    public boolean isValid() {
        return token != null && !token.isEmpty() && System.currentTimeMillis() < expiryTimeMillis;
    }
}
