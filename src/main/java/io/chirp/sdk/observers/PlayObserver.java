package io.chirp.sdk.observers;

import io.chirp.sdk.model.ChirpError;

/**
 * Observes play requests.
 */
public interface PlayObserver {

    /**
     * When the chirp could not be played.
     *
     * @param chirpError - the reason.
     */
    void onPlayError(ChirpError chirpError);
}
