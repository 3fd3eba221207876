package io.chirp.sdk.boundary;

import com.google.gson.JsonArray;

import io.chirp.sdk.boundary.responses.AnalyticsResponse;
import io.chirp.sdk.boundary.responses.AuthenticateResponse;
import io.chirp.sdk.boundary.responses.ChirpResponse;
import io.chirp.sdk.entity.AuthenticateRequestData;
import io.chirp.sdk.entity.ChirpData;
import io.chirp.sdk.entity.ChirpRequestData;

/**
 * ChirpApi interface to maps the REST methods of the Chirp Server
 * to the corresponding request and response classes.<br/>
 *
 * Authentication is dealt with by implementations of this class.
 * Errors that occur as a result of calling an API is indicated by an empty response object.
 * Therefore, response objects will never be null but their properties may be so.
 */
public interface ChirpApi {


    /**
     * Authentication with the Chirp Server.
     * If successfully authenticated, the access token will be updated.
     *
     * @param data Data required to authenticate.
     * @return AuthenticateResponse containing information about the success of the authentication.
     */
    AuthenticateResponse authenticate(AuthenticateRequestData data);


    /**
     * Sending data to be encoded to the server to be processed.
     *
     * @param data Data required to perform the API call.
     * @return ChirpResponse containing sdk code to link to the generated audio.
     */
    ChirpResponse create(ChirpRequestData data);


    /**
     * Get data when you have sdk ask of the decoded audio received.
     *
     * @param data Data required to perform the API call.
     * @return ChirpResponse containing information on the decoded audio.
     */
    ChirpResponse read(ChirpData data);


    /**
     * Send analytics data to the Chirp Server.
     *
     * @param data Data required to perform the API call.
     * @return AnalyticsResponse containing information about the outcome of the posted data.
     */
    AnalyticsResponse analytics(JsonArray data);


    /**
     * Set the access token used by the API service.
     *
     * @param accessToken Access token to store in the API service.
     */
    void setAccessToken(String accessToken);


    /**
     * Validate the keys and secret that this service uses.
     */
    boolean validateKeyAndSecret();

}
