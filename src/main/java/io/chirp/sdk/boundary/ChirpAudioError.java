/*
 * Immutable audio error with a code and a message. Only the two factories can build one: 34001 for
 * a missing microphone permission and 34000 for everything else.
 */
package io.chirp.sdk.boundary;

/**
 * An error met by the audio manager.
 */
public class ChirpAudioError {

    private final int code;
    private final String message;

    private ChirpAudioError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ChirpAudioError createMicrophonePermissionsRequiredError() {
        return new ChirpAudioError(34001, "Microphone (RECORD_AUDIO) permission is required.");
    }

    public static ChirpAudioError createGenericError(String message) {
        return new ChirpAudioError(34000, message);
    }

    @Override
    public String toString() {
        // Gives lines such as "ChirpAudioError 34000: <message>", the form the example prints.
        return "ChirpAudioError " + code + ": " + message;
    }
}
