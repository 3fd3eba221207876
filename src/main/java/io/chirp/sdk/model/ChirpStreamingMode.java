package io.chirp.sdk.model;

/**
 * <p>
 * The ChirpStreamingMode is streaming or otherwise.
 * </p>
 */
public enum ChirpStreamingMode {

    /**
     * Streaming is not on.
     */
    ChirpStreamingModeOff,

    /**
     * Streaming is on.
     */
    ChirpStreamingModeOn,

    ;

    /**
     * Only 0 and 2 are mapped. 1 and any other value give null.
     */
    public static ChirpStreamingMode createChirpStreamMode(int streamingMode) {
        switch (streamingMode) {
            case 0:
                return ChirpStreamingModeOff;
            case 2:
                return ChirpStreamingModeOn;
            default:
                return null;
        }
    }
}
