package io.chirp.sdk.boundary.responses;

import io.chirp.sdk.entity.ChirpAPIError;

/**
 * Container POJO for the analytics response. Can be either used to contain the successful
 * response in the form of an empty constructor or use the ChirpAPIError object on the failure
 * of an analytics post request.
 */
public class AnalyticsResponse {

    /**
     * Null means the analytics post succeeded; a non-null value carries the failure reason.
     */
    private final ChirpAPIError chirpAPIError;

    /**
     * Creates AnalyticsResponse populated with an empty API error
     */
    public AnalyticsResponse() {
        this.chirpAPIError = null;
    }

    /**
     * Creates AnalyticsResponse populated with a ChirpAPIError object
     *
     * @param chirpAPIError    ChirpAPIError object describing the reason for the analytics request failing
     */
    public AnalyticsResponse(ChirpAPIError chirpAPIError) {
        this.chirpAPIError = chirpAPIError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsResponse that = (AnalyticsResponse) o;

        // Two responses are equal when both errors are null or both are equal by
        // ChirpAPIError.equals.
        return chirpAPIError != null ? chirpAPIError.equals(that.chirpAPIError) : that.chirpAPIError == null;

    }

    @Override
    public int hashCode() {
        // A success response (null error) hashes to 0, matching equals, which treats all success
        // responses as equal.
        return chirpAPIError != null ? chirpAPIError.hashCode() : 0;
    }

    /**
     * Returns the ChirpAPIError field
     *
     * @return ChirpAPIError
     */
    public ChirpAPIError getChirpAPIError() {
        return chirpAPIError;
    }
}
