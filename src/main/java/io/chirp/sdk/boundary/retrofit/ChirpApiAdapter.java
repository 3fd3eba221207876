/*
 * Declares the Chirp Cloud API calls that Retrofit turns into executable requests;
 * ChirpApiRetrofit creates one instance against the API base URL and another against the analytics
 * URL. Every call except authenticate sends the stored access token in X-Auth-Token.
 */
package io.chirp.sdk.boundary.retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.ChirpData;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit description of the Chirp Cloud API endpoints.
 */
public interface ChirpApiAdapter {

    /**
     * Sends no token header, because the token that later calls need comes from this response.
     */
    @POST("/v1/authenticate")
    Call<AuthenticateData> authenticate(@Body JsonObject requestData);

    @POST("/v1/chirps")
    Call<ChirpData> create(@Header("X-Auth-Token") String accessToken, @Body RequestBody audioData);

    /**
     * The chirp identifier fills the path segment, so "abc" requests /v1/chirps/abc.
     */
    @GET("/v1/chirps/{identifier}")
    Call<ChirpData> read(@Header("X-Auth-Token") String accessToken, @Path("identifier") String chirpIdentifier);

    /**
     * The body is decoded only as Object, since callers check just the HTTP status.
     */
    @POST("/v1/data")
    Call<Object> analytics(@Header("X-Auth-Token") String accessToken, @Body JsonArray eventData);
}
