/*
 * Value type for an error from the Chirp API or from reaching it, made of a code and a message.
 * The constants name the codes, and each factory pairs one code with a fixed message;
 * createGenericError takes the caller's message with code 20000. Equality covers both fields, so
 * two errors with the same code but different messages are not equal.
 */
package io.chirp.sdk.entity;

/**
 * An error from the Chirp API, or from reaching it.
 */
public class ChirpAPIError {

    /**
     * The network error's code sits outside the 20xxx range that the other codes use.
     */
    public static final int NETWORK_ERROR = 502;
    public static final int BADLY_FORMED_KEY_SECRET = 20400;
    public static final int UNAUTHORISED = 20401;
    public static final int FORBIDDEN = 20403;
    public static final int NOT_FOUND = 20404;
    public static final int CHIRP_HEADER_MISSING = 20412;
    public static final int INTERNAL_SERVER_ERROR = 20500;
    public static final int GENERIC_ERROR = 20000;

    private final int code;
    private final String message;

    public ChirpAPIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ChirpAPIError createNetworkError() {
        return new ChirpAPIError(NETWORK_ERROR, "The network could not be reached.");
    }

    public static ChirpAPIError createBadlyFormedKeySecretError() {
        return new ChirpAPIError(BADLY_FORMED_KEY_SECRET, "The app key or secret is badly formed.");
    }

    public static ChirpAPIError createUnauthorisedError() {
        return new ChirpAPIError(UNAUTHORISED, "Unauthorised.");
    }

    public static ChirpAPIError createForbiddenError() {
        return new ChirpAPIError(FORBIDDEN, "Forbidden.");
    }

    public static ChirpAPIError createNotFoundError() {
        return new ChirpAPIError(NOT_FOUND, "Not found.");
    }

    public static ChirpAPIError createInternalServerError() {
        return new ChirpAPIError(INTERNAL_SERVER_ERROR, "Internal server error.");
    }

    public static ChirpAPIError createChirpHeaderMissingError() {
        return new ChirpAPIError(CHIRP_HEADER_MISSING, "The X-Chirp-API header is not valid.");
    }

    public static ChirpAPIError createGenericError(String message) {
        return new ChirpAPIError(GENERIC_ERROR, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChirpAPIError that = (ChirpAPIError) o;

        if (code != that.code) return false;
        // Null-aware: two null messages count as equal.
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal errors hash alike; for code 502 with a null
        // message, the hash is 31 × 502 = 15562.
        int result = code;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
