package io.chirp.sdk.boundary.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.responses.AnalyticsResponse;
import io.chirp.sdk.boundary.responses.AuthenticateResponse;
import io.chirp.sdk.boundary.responses.ChirpResponse;
import io.chirp.sdk.boundary.retrofit.converter.AuthenticateConverter;
import io.chirp.sdk.boundary.retrofit.converter.ChirpConverter;
import io.chirp.sdk.boundary.retrofit.converter.ErrorConverter;
import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.AuthenticateRequestData;
import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.entity.ChirpData;
import io.chirp.sdk.entity.ChirpRequestData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit implementation of the ChirpApi interface.
 */
public class ChirpApiRetrofit implements ChirpApi {

    private static final String API_BASE_URL = System.getProperty("chirp.api.url", "https://api.chirp.io/");
    private static final String ANALYTICS_BASE_URL = System.getProperty("chirp.analytics.url", "https://analytics.chirp.io");
    private static final boolean enableLogs = false;

    /**
     * The read timeout is longer than the connect timeout so slow server responses still have time
     * to arrive.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 60 * 1000; // 60s
    private static final int READ_TIMEOUT_MILLIS = 85 * 1000; // 85s

    /**
     * Exact lengths required by validateKeyAndSecret; any other length fails validation.
     */
    private static final int API_KEY_LENGTH = 25;
    private static final int API_SECRET_LENGTH = 50;
    private final String apiKey;
    private final String secret;
    /**
     * Protected and non-final so tests can swap in their own adapters.
     */
    protected ChirpApiAdapter apiAdapter;
    protected ChirpApiAdapter analyticsAdapter;
    private String accessToken;

    /**
     * Constructor for empty ChirpApiRetrofit. NOTE: no information ie key & secret are passed, only for testing
     */
    public ChirpApiRetrofit() {
        this(null, null);
    }

    /**
     * Constructor for initialising the Chirp API Retrofit API with the developer's Chirp API key and secret unique to their app
     *
     * @param apiKey  unique Chirp API key
     * @param secret unique Chirp API secret
     */
    public ChirpApiRetrofit(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
        // Each base URL gets its own Retrofit instance with its own OkHttpClient.
        apiAdapter = getService(API_BASE_URL);
        analyticsAdapter = getService(ANALYTICS_BASE_URL);
    }

    /**
     * Access method for Retrofit initialisation of the Chirp API Adapter interface to abstract away the initialisation
     * of the ChirpApiAdapter for ease of testing.
     *
     * @return ChirpApiAdapter for the given base URL
     */
    public ChirpApiAdapter getService(String url) {

        final OkHttpClient client = setupOkHttpClient();

        // The custom converters map the API's JSON onto these entity types. Without them Gson
        // would bind fields by name.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(AuthenticateData.class, new AuthenticateConverter())
                .registerTypeAdapter(ChirpData.class, new ChirpConverter())
                .registerTypeAdapter(ChirpAPIError.class, new ErrorConverter()).create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        return retrofit.create(ChirpApiAdapter.class);
    }


    @Override
    public AuthenticateResponse authenticate(AuthenticateRequestData authenticateRequestData) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_key", apiKey);
        jsonObject.addProperty("app_secret", secret);
        jsonObject.addProperty("device_id", authenticateRequestData.getDeviceId());

        if (authenticateRequestData.getMetaJson() != null) jsonObject.add("meta", authenticateRequestData.getMetaJson());
        if (authenticateRequestData.getDiagnosticJson() != null)
            jsonObject.add("diagnostics", authenticateRequestData.getDiagnosticJson());

        Call<AuthenticateData> call = apiAdapter.authenticate(jsonObject);

        Response<AuthenticateData> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            final ChirpAPIError chirpAPIError = handleIOException(e);
            return new AuthenticateResponse(null, chirpAPIError);
        }

        // The error check must come before the header check and before reading the body, since a
        // failed response has no parsed body.
        if (containsHTTPErrorResponse(response)) {
            final ChirpAPIError chirpAPIError = handleErrorResponse(response);
            return new AuthenticateResponse(null, chirpAPIError);
        }

        // Authentication is rejected when an X-Chirp-API header is present with a value other than
        // "1".
        if (!validateChirpHeader(response.headers())) {
            return new AuthenticateResponse(null, ChirpAPIError.createChirpHeaderMissingError());
        }

        final AuthenticateData authenticateData = response.body();

        // The token is stored for later create, read and analytics calls, so authenticate must run
        // before them.
        accessToken = authenticateData.getAccessToken().getToken();

        return new AuthenticateResponse(authenticateData, null);

    }

    @Override
    public ChirpResponse create(ChirpRequestData chirpRequestData) {

        final String jsonPayload = chirpRequestData.toJsonObject().toString();

        byte[] jsonPayloadBytes;
        try {
            // UTF-8 is always supported in Java, so this catch branch should not be reached in
            // practice.
            jsonPayloadBytes = jsonPayload.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            final ChirpAPIError chirpAPIError = ChirpAPIError.createGenericError("Create request: UTF-8 Encoding failed.");
            return new ChirpResponse(null, chirpAPIError);
        }

        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        final RequestBody requestBody = RequestBody.create(mediaType, jsonPayloadBytes);

        // Uses whatever token was last set by authenticate or setAccessToken. Before either, the
        // token is null.
        Call<ChirpData> call = apiAdapter.create(accessToken, requestBody);

        Response<ChirpData> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            final ChirpAPIError chirpAPIError = handleIOException(e);
            return new ChirpResponse(null, chirpAPIError);
        }

        if (containsHTTPErrorResponse(response)) {
            final ChirpAPIError chirpAPIError = handleErrorResponse(response);
            return new ChirpResponse(null, chirpAPIError);
        }

        final ChirpData chirpData = response.body();
        return new ChirpResponse(chirpData, null);
    }

    @Override
    public ChirpResponse read(ChirpData chirpData) {

        // Only the identifier of the passed ChirpData is sent; its other fields are ignored.
        Call<ChirpData> call = apiAdapter.read(accessToken, chirpData.getIdentifier());

        Response<ChirpData> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            final ChirpAPIError chirpAPIError = handleIOException(e);
            return new ChirpResponse(null, chirpAPIError);
        }

        if (containsHTTPErrorResponse(response)) {
            final ChirpAPIError chirpAPIError = handleErrorResponse(response);
            return new ChirpResponse(null, chirpAPIError);
        }

        final ChirpData receivedChirpData = response.body();
        return new ChirpResponse(receivedChirpData, null);
    }

    @Override
    public AnalyticsResponse analytics(JsonArray eventData) {

        // Analytics requests go through analyticsAdapter, so they use ANALYTICS_BASE_URL.
        Call<Object> call = analyticsAdapter.analytics(accessToken, eventData);

        Response<Object> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            final ChirpAPIError chirpAPIError = handleIOException(e);
            return new AnalyticsResponse(chirpAPIError);
        }

        if (containsHTTPErrorResponse(response)) {
            final ChirpAPIError chirpAPIError = handleErrorResponse(response);
            return new AnalyticsResponse(chirpAPIError);
        }

        // A success response holds no data, only the absence of an error.
        return new AnalyticsResponse();
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public boolean validateKeyAndSecret() {

        // Requires the key and secret to be non-null; the no-argument constructor leaves both
        // null.
        if (apiKey.length() != API_KEY_LENGTH) return false;
        if (secret.length() != API_SECRET_LENGTH) return false;

        return true;
    }

    /**
     * Checks if response from a HTTP request contains an error.
     *
     * @param response response to check for an error
     */
    private boolean containsHTTPErrorResponse(final Response response) {
        // A response counts as an error only if it is unsuccessful and also has an error body. An
        // unsuccessful response with no error body is handled as a success.
        return !response.isSuccessful() && response.errorBody() != null;
    }

    /**
     * Maps an IOException raised during a request to a network error.
     *
     * @param exception exception raised by the request
     */
    private ChirpAPIError handleIOException(final IOException exception) {

        return ChirpAPIError.createNetworkError();
    }

    /**
     * Returns a ChirpAPIError object from the API response containing its error information
     *
     * @param response response object received from the API when an error occurs
     */
    private ChirpAPIError handleErrorResponse(final Response response) {

        final int responseCode = response.code();

        // Server errors are checked first, so any code of 500 or above maps to one error type.
        if (responseCode >= 500) {
            return ChirpAPIError.createInternalServerError();
        }

        if (responseCode == 400) {
            return ChirpAPIError.createBadlyFormedKeySecretError();
        }

        if (responseCode == 401) {
            return ChirpAPIError.createUnauthorisedError();
        }

        if (responseCode == 403) {
            return ChirpAPIError.createForbiddenError();
        }

        if (responseCode == 404) {
            return ChirpAPIError.createNotFoundError();
        }

        // The body is read only for codes not mapped above. If reading fails, the message falls
        // back to an empty body.
        String errorBody = "";
        try {
            errorBody = response.errorBody().string();
        } catch (IOException e) {
        }

        return ChirpAPIError.createGenericError("HTTP code: " + responseCode + " Error body: " + errorBody);
    }

    /**
     * Method to investigate API token response data headers to validate there isn't an X-Chirp-API header
     * with a value != 1.
     *
     * @param headers Header object from within an AuthenticateResponse object
     */
    private boolean validateChirpHeader(final Headers headers) {
        // Header names are matched in any letter case, and only the first X-Chirp-API header is
        // considered.
        final int length = headers.size();

        for (int i = 0; i < length; i++) {
            if (headers.name(i) != null) {
                if (headers.name(i).equalsIgnoreCase("X-Chirp-API")) {
                    return headers.value(i).contentEquals("1");
                }
            }
        }

        // A missing X-Chirp-API header counts as valid.
        return true;
    }

    /**
     * Method for creating OkHttpClient to set desired OkHTTPClient timeouts.
     */
    private OkHttpClient setupOkHttpClient() {
        // Both timeouts are applied to each client built here, one client per adapter.
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        return httpClient.build();
    }
}
