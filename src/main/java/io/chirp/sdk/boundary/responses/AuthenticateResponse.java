package io.chirp.sdk.boundary.responses;

import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.ChirpAPIError;

/**
 * Container POJO for the SDK's authentication responses. Wraps either a successful AuthenticateData
 * response or provides details in the event of an error response in the form of a ChirpAPIError object
 */
public class AuthenticateResponse {

    /**
     * Either field may be null. The API class always sets exactly one: data on success, error on
     * failure.
     */
    private final AuthenticateData authenticateData;
    private final ChirpAPIError chirpAPIError;

    /**
     * Creates an AuthenticateResponse object populated with an AuthenticateData and ChirpAPIError objects.
     *
     * @param authenticateData an AuthenticateData object containing the authentication response
     * @param chirpAPIError    ChirpAPIError object describing the reason for the SDK failing to authenticate
     */
    public AuthenticateResponse(AuthenticateData authenticateData, ChirpAPIError chirpAPIError) {
        this.authenticateData = authenticateData;
        this.chirpAPIError = chirpAPIError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthenticateResponse that = (AuthenticateResponse) o;

        // Null-safe field comparison: two null fields count as equal, and a null against a
        // non-null field does not.
        if (authenticateData != null ? !authenticateData.equals(that.authenticateData) : that.authenticateData != null)
            return false;
        return chirpAPIError != null ? chirpAPIError.equals(that.chirpAPIError) : that.chirpAPIError == null;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination with null fields contributing 0. For example, data
        // hash 5 with a null error gives 31 * 5 + 0 = 155.
        int result = authenticateData != null ? authenticateData.hashCode() : 0;
        result = 31 * result + (chirpAPIError != null ? chirpAPIError.hashCode() : 0);
        return result;
    }

    /**
     * @return ChirpAPIError object generated from a failed response
     */
    public ChirpAPIError getChirpAPIError() {
        return chirpAPIError;
    }

    /**
     * @return AuthenticateData object received from a successful response
     */
    public AuthenticateData getAuthenticateData() {
        return authenticateData;
    }
}
