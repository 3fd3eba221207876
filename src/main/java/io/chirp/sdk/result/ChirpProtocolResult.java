package io.chirp.sdk.result;

/**
 * The result of setting a protocol.
 */
public enum ChirpProtocolResult {

    /**
     * The protocol was set.
     */
    OK(0, "The protocol was set successfully."),

    /**
     * The protocol name is null or unknown.
     */
    INVALID_NAME(33001, "Protocol name is invalid."),

    /**
     * The protocol cannot be changed while listening.
     */
    ALREADY_STARTED(33002, "Protocol cannot be set once started."),

    /**
     * The app may not set the protocol.
     */
    INVALID_PERMISSIONS(33003, "No permission to set the protocol.");

    private final int code;
    private final String description;

    private ChirpProtocolResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
