/*
 * Runs one authentication round trip with the Chirp API, either as a Runnable that first checks
 * credentials and connectivity, or synchronously through reauthenticate and authenticate.
 * authenticate builds static metadata and diagnostic JSON, sends them with the device id, and on
 * success stores the returned data in the UserManager and passes the diagnostic level to
 * ChirpEngine. On failure, three credential codes overwrite the stored data with denied
 * permissions before the observer, if any, receives a ChirpError. The UserManager is the shared
 * state here: authenticate reads the diagnostic level and device id from it and writes the outcome
 * back to it.
 */
package io.chirp.sdk.scenario;

import android.content.Context;

import com.google.gson.JsonObject;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.sdk.analytics.StaticAnalyticsPayloadBuilder;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.StatsCollector;
import io.chirp.sdk.boundary.StatsCollectorReal;
import io.chirp.sdk.boundary.responses.AuthenticateResponse;
import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.AuthenticateRequestData;
import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.entity.PermissionsData;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.model.ChirpError;
import io.chirp.sdk.observers.AuthenticateObserver;
import io.chirp.sdk.user.UserManager;

/**
 * This AuthenticateScenario class handles interacting with the Chirp API to Authenticate
 * and manages the User auth parameters.
 */
public class AuthenticateScenario implements Runnable {

    private final Context context;
    private final ChirpApi chirpApi;
    private final UserManager userManager;
    private final AuthenticateObserver authenticateObserver;
    private final ConnectivityAdapter connectivityAdapter;
    private final StatsCollector statsCollector;

    /**
     * Synchronous entry for other scenarios, such as a create retry. The scenario it builds has no
     * observer, so only the return value reports the outcome: null on success, otherwise the API
     * error. It calls authenticate directly, so the credential and connectivity checks in run are
     * skipped.
     */
    public static ChirpAPIError reauthenticate(
            Context context,
            ChirpApi chirpApi,
            UserManager userManager,
            ConnectivityAdapter connectivityAdapter) {

        AuthenticateScenario authenticateScenario =
                new AuthenticateScenario(
                        context, chirpApi, userManager, null, connectivityAdapter,
                        new StatsCollectorReal(context));
        return authenticateScenario.authenticate();
    }

    public AuthenticateScenario(
            Context context,
            ChirpApi chirpApi,
            UserManager userManager,
            AuthenticateObserver authenticateObserver,
            ConnectivityAdapter connectivityAdapter,
            StatsCollector statsCollector) {

        this.context = context;
        this.chirpApi = chirpApi;
        this.userManager = userManager;
        this.authenticateObserver = authenticateObserver;
        this.connectivityAdapter = connectivityAdapter;
        this.statsCollector = statsCollector;
    }

    @Override
    public void run() {

        // Credentials are checked before connectivity, so a bad key reports an invalid-credentials
        // error even when offline. Both failures return before any network call is made.
        if (!chirpApi.validateKeyAndSecret()) {
            authenticateError(ChirpErrorFactory.createInvalidCredentialsError());
            return;
        }

        if (!connectivityAdapter.isOnline(context)) {
            authenticateError(ChirpAPIError.createNetworkError());
            return;
        }

        authenticate();
    }

    /**
     * Returns null on success, otherwise the API error. It notifies the observer, when one is set.
     */
    public ChirpAPIError authenticate() {

        // The analytics payload is rebuilt on every call from the injected StatsCollector, so each
        // request carries the current device data.
        StaticAnalyticsPayloadBuilder staticAnalyticsPayloadBuilder
                = new StaticAnalyticsPayloadBuilder(statsCollector);

        JsonObject staticMetaData =
                staticAnalyticsPayloadBuilder.createStaticMetaJson();

        JsonObject staticDiagnosticData =
                staticAnalyticsPayloadBuilder.createStaticDiagnosticJson(
                        userManager.getDiagnosticLevel());

        AuthenticateRequestData authenticateRequestData = new AuthenticateRequestData(
                userManager.getDeviceId(), staticMetaData, staticDiagnosticData);

        AuthenticateResponse authenticateResponse =
                chirpApi.authenticate(authenticateRequestData);

        if (authenticateResponse.getChirpAPIError() == null) {

            AuthenticateData authenticateData = authenticateResponse.getAuthenticateData();
            // This must come before updateEngine, because updateEngine reads the diagnostic level
            // back from userManager after this update.
            userManager.updateAuthenticateData(authenticateData);

            updateEngine();

            // The success callback fires only after the stored data and the engine have been
            // updated, so an observer that reads the UserManager sees the new data.
            if (authenticateObserver != null) {
                authenticateObserver.onAuthenticationSuccess();
            }
            return null;

        }

        ChirpAPIError chirpAPIError = authenticateResponse.getChirpAPIError();
        // Permission-denying codes reset the stored permissions before the observer hears of the
        // error; any other code, such as a 502, leaves them as they were.
        verifyPermissions(chirpAPIError);

        authenticateError(chirpAPIError);

        return chirpAPIError;
    }

    private void verifyPermissions(ChirpAPIError chirpAPIError) {
        // Only BADLY_FORMED_KEY_SECRET, UNAUTHORISED and FORBIDDEN match. For example,
        // UNAUTHORISED wipes the permissions, while a network error does not.
        if (chirpAPIError.getCode() == ChirpAPIError.BADLY_FORMED_KEY_SECRET
                || chirpAPIError.getCode() == ChirpAPIError.UNAUTHORISED
                || chirpAPIError.getCode() == ChirpAPIError.FORBIDDEN
                ) {
            setPermissionsToDenied();
        }
    }

    private void setPermissionsToDenied() {
        // Replaces the stored data with an empty AccessToken and the denied PermissionsData. Later
        // permission checks, such as hear or say, then fail until a successful authentication
        // replaces this data.
        userManager.updateAuthenticateData(
                new AuthenticateData(new AccessToken(), PermissionsData.getDeniedPermissionsData(), 0)
        );
    }

    /**
     * Converts the API error with ChirpErrorFactory and delegates to the ChirpError overload. That
     * overload is the single place where the null-observer check happens.
     */
    private void authenticateError(ChirpAPIError chirpAPIError) {
        ChirpError error = ChirpErrorFactory.createChirpErrorFromAPIError(chirpAPIError);
        authenticateError(error);
    }

    private void authenticateError(ChirpError chirpError) {
        // With no observer, as when reached through reauthenticate, errors are dropped here, and
        // the caller must rely on the value authenticate returns.
        if (authenticateObserver == null) { return; }
        authenticateObserver.onAuthenticateError(chirpError);
    }

    /**
     * Update the engine with the latest data.
     */
    public void updateEngine() {
        // This is public, but within this class it runs only after a successful authentication.
        ChirpEngine.setDiagnosticLevel(userManager.getDiagnosticLevel());
    }
}
