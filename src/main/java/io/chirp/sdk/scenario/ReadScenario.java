/*
 * Looks up the data behind a chirp through the API and reports the result to an optional read
 * callback. run first rejects non-standard protocols and offline devices, and then doReadScenario
 * performs the read. If the read returns an unauthorised or forbidden error and the retry loop
 * still allows a retry, the scenario reauthenticates and repeats the read. Any other error is
 * forwarded unchanged. Every outcome ends in readError or readSuccess, and both do nothing when
 * the callback is null.
 */
package io.chirp.sdk.scenario;

import android.content.Context;

import io.chirp.sdk.CallbackRead;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.responses.ChirpResponse;
import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.entity.ChirpData;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.user.UserManager;

public class ReadScenario implements Runnable {

    private final Context context;
    private final ChirpApi chirpApi;
    private final UserManager userManager;
    private final Chirp chirp;
    private final CallbackRead callbackRead;
    private final ConnectivityAdapter connectivityAdapter;
    private final boolean isStandardProtocol;
    /**
     * Kept per instance, so the recursive reads made through doReauthenticateScenario all share
     * one count.
     */
    private final RetryLoop retryLoop = new RetryLoop(1);

    public ReadScenario(
            Context context,
            ChirpApi chirpApi,
            UserManager userManager,
            Chirp chirp,
            CallbackRead callbackRead,
            ConnectivityAdapter connectivityAdapter,
            boolean isStandardProtocol) {
        this.context = context;
        this.chirpApi = chirpApi;
        this.userManager = userManager;
        this.chirp = chirp;
        this.callbackRead = callbackRead;
        this.connectivityAdapter = connectivityAdapter;
        this.isStandardProtocol = isStandardProtocol;
    }

    @Override
    public void run() {

        if (!isStandardProtocol) {
            readError(ChirpAPIError.createGenericError("Read is currently unavailable for use with this protocol, please contact us for assistance"));
            return;
        }

        if (!connectivityAdapter.isOnline(context)) {
            readError(ChirpAPIError.createNetworkError());
            return;
        }

        doReadScenario();
    }

    private void doReadScenario() {
        ChirpResponse chirpResponse = chirpApi.read(chirp.getChirpData());

        if (chirpResponse.getChirpAPIError() != null) {
            ChirpAPIError chirpAPIError = chirpResponse.getChirpAPIError();
            // True only for UNAUTHORISED or FORBIDDEN codes while retries remain. For example, any
            // other error code goes straight to readError without reauthenticating.
            boolean shouldReauthenticate = retryLoop.shouldRetry() && !hasValidApiPermissions(chirpAPIError);

            if (shouldReauthenticate) {
                // The count is updated before reauthenticating, so the repeated read that follows
                // sees the attempt already counted.
                retryLoop.updateCount();

                doReauthenticateScenario();

                return;
            }

            readError(chirpAPIError);

            return;
        }

        ChirpData chirpData = chirpResponse.getChirpData();
        readSuccess(chirpData);
    }

    /**
     * Returns false for exactly the two auth-related codes and true for every other code,
     * including errors unrelated to credentials.
     */
    private boolean hasValidApiPermissions(ChirpAPIError chirpAPIError) {
        return !(chirpAPIError.getCode() == ChirpAPIError.UNAUTHORISED ||
                 chirpAPIError.getCode() == ChirpAPIError.FORBIDDEN);
    }

    private void doReauthenticateScenario() {
        // A non-null result means reauthentication failed, and that error is reported in place of
        // the original read error.
        ChirpAPIError reauthFailError = AuthenticateScenario.reauthenticate(context, chirpApi, userManager, connectivityAdapter);
        if (reauthFailError != null) {
            readError(reauthFailError);
            return;
        }

        // Recursive call; whether the read is attempted again after this depends on retryLoop,
        // which was updated just before.
        doReadScenario();
    }

    private void readError(ChirpAPIError chirpAPIError) {
        if (callbackRead == null) {
            return;
        }

        // The API error is converted to a ChirpError, so the callback never sees the raw API error
        // type.
        callbackRead.onReadError(ChirpErrorFactory.createChirpErrorFromAPIError(chirpAPIError));
    }

    private void readSuccess(ChirpData chirpData) {
        if (callbackRead == null) {
            return;
        }

        // The returned data is wrapped in a new Chirp rather than written into the chirp that was
        // read.
        callbackRead.onReadResponse(new Chirp(chirpData));
    }
}
