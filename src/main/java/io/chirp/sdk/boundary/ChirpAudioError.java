package io.chirp.sdk.boundary;

/**
 * An error met by the audio manager.
 */
public class ChirpAudioError {

    public static final int MICROPHONE_PERMISSIONS_REQUIRED = 34001;
    public static final int GENERIC = 34000;

    private final int code;
    private final String message;

    private ChirpAudioError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ChirpAudioError createMicrophonePermissionsRequiredError() {
        return new ChirpAudioError(MICROPHONE_PERMISSIONS_REQUIRED, "Microphone (RECORD_AUDIO) permission is required.");
    }

    public static ChirpAudioError createGenericError(String message) {
        return new ChirpAudioError(GENERIC, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ChirpAudioError " + code + ": " + message;
    }
}
