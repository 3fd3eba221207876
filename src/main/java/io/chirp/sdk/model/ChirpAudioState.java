package io.chirp.sdk.model;

/**
 * <p>
 * The state of the Chirp audio.
 * </p>
 */
public enum ChirpAudioState {

    /**
     * Audio is not started, call start before another call
     */
    ChirpAudioStateStopped,

    /**
     * Audio is ready, call chirp
     */
    ChirpAudioStateReady,

    /**
     * Audio is currently chirping
     */
    ChirpAudioStateChirping,

    /**
     * Audio is receiving (listening)
     */
    ChirpAudioStateReceiving,

    /**
     * Audio is set to continuously receive audio data.
     */
    ChirpAudioStateStreaming,

    ;

    /**
     * Maps the engine's integer state. There is no case for 1, so it and any unknown value give
     * null, and callers must handle that.
     */
    public static ChirpAudioState createChirpAudioState(int audioState) {
        switch (audioState) {
            case 0:
                return ChirpAudioStateStopped;
            case 2:
                return ChirpAudioStateReady;
            case 3:
                return ChirpAudioStateChirping;
            case 4:
                return ChirpAudioStateReceiving;
            case 5:
                return ChirpAudioStateStreaming;
            default:
                return null;
        }
    }
}
