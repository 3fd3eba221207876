/*
 * Builds the ChirpError values handed to SDK callers. Errors found by the SDK itself use the 310xx
 * codes below with fixed messages. API errors pass through with their own code and message, so a
 * caller can receive either a 310xx code or an API code such as 20404.
 */
package io.chirp.sdk.helpers;

import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.model.ChirpError;

/**
 * Makes the errors handed to SDK callers.
 */
public class ChirpErrorFactory {

    public static final int INVALID_CREDENTIALS = 31001;
    public static final int PERMISSIONS_HEAR = 31002;
    public static final int PERMISSIONS_SAY = 31003;
    public static final int DEVICE_IS_MUTED = 31004;
    public static final int IDENTIFIER_IS_INVALID = 31005;
    public static final int IN_STREAM_MODE = 31006;

    /**
     * Copies both fields unchanged, so createNotFoundError() becomes ChirpError(20404, "Not
     * found."); a null argument throws.
     */
    public static ChirpError createChirpErrorFromAPIError(ChirpAPIError chirpAPIError) {
        return new ChirpError(chirpAPIError.getCode(), chirpAPIError.getMessage());
    }

    public static ChirpError createInvalidCredentialsError() {
        return new ChirpError(INVALID_CREDENTIALS, "The app key or secret is invalid.");
    }

    public static ChirpError createPermissionsHearError() {
        return new ChirpError(PERMISSIONS_HEAR, "This app has no permission to hear chirps.");
    }

    public static ChirpError createPermissionsSayError() {
        return new ChirpError(PERMISSIONS_SAY, "This app has no permission to play chirps.");
    }

    public static ChirpError createDeviceIsMutedError() {
        return new ChirpError(DEVICE_IS_MUTED, "The device volume is muted.");
    }

    public static ChirpError createIdentifierIsInvalid() {
        return new ChirpError(IDENTIFIER_IS_INVALID, "The identifier is invalid.");
    }

    public static ChirpError createInStreamModeError() {
        return new ChirpError(IN_STREAM_MODE, "A chirp cannot be played while streaming.");
    }
}
