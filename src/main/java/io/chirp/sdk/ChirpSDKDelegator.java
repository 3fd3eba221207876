package io.chirp.sdk;

import io.chirp.sdk.model.ChirpStreamingMode;

/**
 * The library's start.
 */
public class ChirpSDKDelegator {

    private ChirpStreamingMode chirpStreamingMode = ChirpStreamingMode.ChirpStreamingModeOff;

    public ChirpStreamingMode getChirpStreamingMode() {
        return chirpStreamingMode;
    }
}
