/*
 * Turns the engine's identifier and array checks into ChirpValidationResult objects for callers;
 * each method passes its argument straight to the engine helper and wraps the answer.
 */
package io.chirp.sdk;

import io.chirp.chirpengine.ChirpEngineHelpers;
import io.chirp.sdk.result.ChirpValidationResult;

/**
 * Validation helpers for SDK callers.
 */
public class ChirpSDKHelpers {

    public static ChirpValidationResult isValidIdentifier(String identifier) {
        return ChirpValidationResult.createChirpValidationResult(
                ChirpEngineHelpers.is_valid_identifier(identifier));
    }

    public static ChirpValidationResult isValidArray(int[] array) {
        return ChirpValidationResult.createChirpValidationResult(
                ChirpEngineHelpers.is_valid_array(array));
    }
}
