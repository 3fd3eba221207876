package io.chirp.sdk.boundary;

/**
 * Alerts observers to events that occur in the audio manager.
 *
 */
public interface ChirpAudioManagerObserver {

    /**
     * Notifies listener that an error has occurred.
     *
     * @param error the type of error that occurred
     */
    void onAudioError(ChirpAudioError error);
}
