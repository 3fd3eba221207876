package io.chirp.sdk;

import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;

/**
 * Result of a create request.
 */
public interface CallbackCreate {

    void onCreateResponse(Chirp chirp);

    void onCreateError(ChirpError chirpError);
}
