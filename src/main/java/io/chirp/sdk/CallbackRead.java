package io.chirp.sdk;

import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;

/**
 * Result of a read request.
 */
public interface CallbackRead {

    void onReadResponse(Chirp chirp);

    void onReadError(ChirpError chirpError);
}
