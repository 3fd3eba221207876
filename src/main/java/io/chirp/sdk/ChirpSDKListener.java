package io.chirp.sdk;

import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;

/**
 * Told of what the SDK hears.
 */
public interface ChirpSDKListener {

    /**
     * A chirp was heard and decoded.
     */
    void onChirpHeard(Chirp chirp);

    /**
     * The start of a chirp was heard.
     */
    void onChirpHearStarted();

    /**
     * A chirp was heard but could not be decoded.
     */
    void onChirpHearFailed();

    /**
     * A heard chirp was refused.
     */
    void onChirpError(ChirpError chirpError);
}
