/*
 * Holds an error code and message, both fixed at construction, for SDK callers; toString joins
 * them, so code 5 with "x" gives "5: x".
 */
package io.chirp.sdk.model;

/**
 * An error handed to SDK callers.
 */
public class ChirpError {

    private final int code;
    private final String message;

    public ChirpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
