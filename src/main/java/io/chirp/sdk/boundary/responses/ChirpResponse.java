package io.chirp.sdk.boundary.responses;

import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.entity.ChirpData;

/**
 * Container POJO for the SDK's Chirp responses. Wraps either a successful ChirpData
 * response or provides details in the event of an error response in the form of a ChirpAPIError object
 */
public class ChirpResponse {

    /**
     * Either field may be null. The API class fills only chirpData on success and only
     * chirpAPIError on failure.
     */
    private final ChirpData chirpData;
    private final ChirpAPIError chirpAPIError;

    /**
     * Creates a ChirpResponse object populated with either a ChirpData representing a
     * response to a Chirp request or a  ChirpAPIError representing a failed response to a Chirp request
     *
     * @param chirpData   ChirpData for a response to an SDK Chirp request
     * @param chirpAPIError ChirpAPIError representing a failure of a request to the SDK's Cloud API for Chirping or reading a Chirp
     */
    public ChirpResponse(ChirpData chirpData, ChirpAPIError chirpAPIError) {
        this.chirpData = chirpData;
        this.chirpAPIError = chirpAPIError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChirpResponse that = (ChirpResponse) o;

        // Null-safe comparison: both fields null counts as equal, and then the error fields
        // decide.
        if (chirpData != null ? !chirpData.equals(that.chirpData) : that.chirpData != null)
            return false;
        return chirpAPIError != null ? chirpAPIError.equals(that.chirpAPIError) : that.chirpAPIError == null;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, so a response holding only data hashes to 31 *
        // chirpData.hashCode().
        int result = chirpData != null ? chirpData.hashCode() : 0;
        result = 31 * result + (chirpAPIError != null ? chirpAPIError.hashCode() : 0);
        return result;
    }

    /**
     * @return ChirpData object received from a successful response
     */
    public ChirpData getChirpData() {
        return chirpData;
    }

    /**
     * @return ChirpAPIError object representing a failure of a request to the SDK's Cloud API for Chirping or reading a Chirp
     */
    public ChirpAPIError getChirpAPIError() {
        return chirpAPIError;
    }
}
