/*
 * Creates a chirp on the Chirp API from the JSON payload of a request Chirp and reports the result
 * through CallbackCreate. run rejects non-standard protocols and offline devices before any
 * request is sent. doCreateScenario then sends the payload, and on success wraps the returned
 * ChirpData in a new Chirp. On an UNAUTHORISED or FORBIDDEN error it reauthenticates synchronously
 * and calls itself again, with a RetryLoop bounding how often that can happen.
 */
package io.chirp.sdk.scenario;

import android.content.Context;

import io.chirp.sdk.CallbackCreate;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.responses.ChirpResponse;
import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.entity.ChirpData;
import io.chirp.sdk.entity.ChirpRequestData;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.user.UserManager;

public class CreateScenario implements Runnable {

    private final Context context;
    private final ChirpApi chirpApi;
    private final UserManager userManager;
    private final Chirp chirpRequest;
    private final CallbackCreate callbackCreate;
    private final ConnectivityAdapter connectivityAdapter;
    private final boolean isStandardProtocol;
    /**
     * The retry count is held by this instance and is shared across the recursive doCreateScenario
     * calls. run never resets it.
     */
    private final RetryLoop retryLoop = new RetryLoop(1);


    public CreateScenario(Context context,
                          ChirpApi chirpApi,
                          UserManager userManager,
                          Chirp chirpRequest,
                          CallbackCreate callbackCreate,
                          ConnectivityAdapter connectivityAdapter,
                          boolean isStandardProtocol) {
        this.context = context;
        this.chirpApi = chirpApi;
        this.userManager = userManager;
        this.chirpRequest = chirpRequest;
        this.callbackCreate = callbackCreate;
        this.connectivityAdapter = connectivityAdapter;
        this.isStandardProtocol = isStandardProtocol;
    }

    @Override
    public void run() {

        // The protocol check comes before connectivity, so a non-standard protocol gets this
        // generic error even when offline.
        if (!isStandardProtocol) {
            createError(ChirpAPIError
                    .createGenericError("Create is currently unavailable for use with this protocol, please contact us for assistance"));
            return;
        }

        if (!connectivityAdapter.isOnline(context)) {
            createError(ChirpAPIError.createNetworkError());
            return;
        }

        doCreateScenario();
    }

    private void doCreateScenario() {
        // Only the request's JSON payload is sent; any identifier the request Chirp holds is not
        // included.
        ChirpRequestData chirpRequestData =
                new ChirpRequestData(chirpRequest.getJsonData());

        ChirpResponse chirpResponse = chirpApi.create(chirpRequestData);

        if (chirpResponse.getChirpAPIError() != null) {
            ChirpAPIError chirpAPIError = chirpResponse.getChirpAPIError();
            // A retry needs both a remaining retry and an UNAUTHORISED or FORBIDDEN code. Any
            // other error, such as a network failure, goes straight to createError. updateCount
            // runs before reauthenticating, so the recursive attempt sees the spent retry.
            if (retryLoop.shouldRetry() && !hasValidApiPermissions(chirpAPIError)) {
                retryLoop.updateCount();
                doReauthenticateScenario();
            } else {
                createError(chirpAPIError);
            }
            return;
        }

        ChirpData chirpData = chirpResponse.getChirpData();
        // The Chirp(ChirpData) constructor encodes the returned identifier and parses the returned
        // data string into JSON, falling back to an empty object.
        createSuccess(new Chirp(chirpData));
    }

    /**
     * Returns false only for UNAUTHORISED and FORBIDDEN, which are the codes that trigger a retry.
     * Every other code, including a network error, returns true.
     */
    private boolean hasValidApiPermissions(ChirpAPIError chirpAPIError) {
        if (chirpAPIError.getCode() == ChirpAPIError.UNAUTHORISED || chirpAPIError.getCode() == ChirpAPIError.FORBIDDEN) {
            return false;
        }
        return true;
    }

    private void doReauthenticateScenario() {
        // Runs on the current thread. If it fails, the reauthentication error, not the original
        // create error, reaches the callback.
        ChirpAPIError chirpAPIError = AuthenticateScenario.reauthenticate(
                context, chirpApi, userManager, connectivityAdapter);
        if (chirpAPIError != null) {
            createError(chirpAPIError);
            return;
        }
        doCreateScenario();
    }

    private void createError(ChirpAPIError chirpAPIError) {

        // With a null callback, errors and successes are silently dropped, but the network call
        // still happens.
        if (callbackCreate == null) {
            return;
        }

        callbackCreate.onCreateError(
                ChirpErrorFactory.createChirpErrorFromAPIError(chirpAPIError));
    }

    private void createSuccess(Chirp chirp) {
        if (callbackCreate == null) {
            return;
        }

        callbackCreate.onCreateResponse(chirp);
    }

}
