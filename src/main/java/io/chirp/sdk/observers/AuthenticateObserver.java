package io.chirp.sdk.observers;

import io.chirp.sdk.model.ChirpError;

/**
 * Observes authentication requests.
 */
public interface AuthenticateObserver {

    /**
     * When the authentication has succeeded.
     */
    void onAuthenticationSuccess();

    /**
     * When the authentication has failed.
     *
     * @param chirpError - the errorType that was returned.
     */
    void onAuthenticateError(ChirpError chirpError);

}
