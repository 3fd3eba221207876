/*
 * Sends the stored say and hear analytics records to the API, and deletes them locally only after
 * their upload succeeds. run quits silently when the device is offline. It also quits when there
 * is no valid stored token and a fresh authenticate call returns an error. Otherwise
 * uploadAnalytics reads the says and hears through the database helper's DAOs and uploads each
 * list as one JSON array. For each list that uploads successfully, it deletes the linked
 * diagnostics rows and then the records themselves. Says and hears are handled independently, so a
 * failure on one does not block the other.
 */
package io.chirp.sdk.scenario;

import android.content.Context;

import com.google.gson.JsonArray;
import com.j256.ormlite.dao.Dao;

import io.chirp.sdk.analytics.AnalyticsDatabaseAdapter;
import io.chirp.sdk.analytics.AnalyticsPayloadBuilder;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.database.ChirpSDKDatabaseHelper;
import io.chirp.sdk.boundary.database.entity.Diagnostics;
import io.chirp.sdk.boundary.database.entity.Hear;
import io.chirp.sdk.boundary.database.entity.Say;
import io.chirp.sdk.boundary.responses.AnalyticsResponse;
import io.chirp.sdk.boundary.responses.AuthenticateResponse;
import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.entity.AuthenticateRequestData;
import io.chirp.sdk.entity.ChirpAPIError;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.user.UserManager;

import java.util.List;

public class UploadAnalyticsScenario implements Runnable {

    private final Context context;
    private final ChirpApi chirpApi;
    private final ConnectivityAdapter connectivityAdapter;
    private final AnalyticsDatabaseAdapter analyticsDatabaseAdapter;
    private final UserManager userManager;
    private final ChirpSDKDatabaseHelper chirpSDKDatabaseHelper;

    public UploadAnalyticsScenario(Context context, ChirpApi chirpApi, ConnectivityAdapter connectivityAdapter, AnalyticsDatabaseAdapter analyticsDatabaseAdapter, UserManager userManager, ChirpSDKDatabaseHelper chirpSDKDatabaseHelper) {
        this.context = context;
        this.chirpApi = chirpApi;
        this.connectivityAdapter = connectivityAdapter;
        this.analyticsDatabaseAdapter = analyticsDatabaseAdapter;
        this.userManager = userManager;
        this.chirpSDKDatabaseHelper = chirpSDKDatabaseHelper;
    }

    @Override
    public void run() {
        if (!connectivityAdapter.isOnline(context)) {
            return;
        }

        if (!verifyAuthenticated()) {
            return;
        }

        uploadAnalytics();
    }

    /**
     * A stored token that is non-null and valid is set on chirpApi with no network call. Any other
     * case falls through to a new authenticate request.
     */
    private boolean verifyAuthenticated() {
        AccessToken accessToken = userManager.getAccessToken();

        if (accessToken != null && accessToken.isValid()) {
            chirpApi.setAccessToken(accessToken.getToken());

            return true;
        }

        return attemptToAuthenticate();
    }

    /**
     * The request carries only the device id, and success is judged solely by the absence of an
     * API error in the response.
     */
    private boolean attemptToAuthenticate() {
        AuthenticateRequestData authenticateRequestData = new AuthenticateRequestData(
                userManager.getDeviceId(),
                null,
                null);
        AuthenticateResponse authenticateResponse = chirpApi.authenticate(authenticateRequestData);

        return authenticateResponse.getChirpAPIError() == null;
    }

    /**
     * Synchronized on this instance, so two threads running the same scenario cannot interleave a
     * read, upload and delete of the same rows.
     */
    private synchronized void uploadAnalytics() {

        Dao<Hear, Long> hearDao = chirpSDKDatabaseHelper.getHearDao();
        Dao<Say, Long> sayDao = chirpSDKDatabaseHelper.getSayDao();
        Dao<Diagnostics, Long> diagnosticsDao = chirpSDKDatabaseHelper.getDiagnosticsDao();

        List<Say> sayList = analyticsDatabaseAdapter.getSays(sayDao);
        // An empty list skips the network call entirely.
        if (sayList.size() > 0) {
            if (uploadSays(sayList)) {
                // Diagnostics rows are removed before the says they belong to. After a failed
                // upload nothing is deleted, and the records stay stored for a later run.
                analyticsDatabaseAdapter.deleteDiagnosticSaysFromDb(sayList, diagnosticsDao);
                analyticsDatabaseAdapter.deleteSaysFromDb(sayList, sayDao);
            }
        }

        // Read after the says are handled, so the hear upload runs whatever the outcome of the say
        // upload.
        List<Hear> hearList = analyticsDatabaseAdapter.getHears(hearDao);
        if (hearList.size() > 0) {
            if (uploadHears(hearList)) {
                analyticsDatabaseAdapter.deleteDiagnosticHearsFromDb(hearList, diagnosticsDao);
                analyticsDatabaseAdapter.deleteHearsFromDb(hearList, hearDao);
            }
        }
    }

    /**
     * Returns false on any API error, which leaves the says in the database; only a FORBIDDEN code
     * also changes the stored token.
     */
    private boolean uploadSays(List<Say> sayList) {
        JsonArray jsonPayload = new AnalyticsPayloadBuilder().createJsonPayloadSays(sayList);
        AnalyticsResponse analyticsResponse = chirpApi.analytics(jsonPayload);
        ChirpAPIError chirpAPIError = analyticsResponse.getChirpAPIError();

        if (chirpAPIError != null) {
            checkChirpApiError(chirpAPIError);
            return false;
        }

        return true;
    }

    /**
     * Same contract as uploadSays, applied to the hear records and their payload builder.
     */
    private boolean uploadHears(List<Hear> hearList) {
        JsonArray jsonPayload = new AnalyticsPayloadBuilder().createJsonPayloadHears(hearList);
        AnalyticsResponse analyticsResponse = chirpApi.analytics(jsonPayload);
        ChirpAPIError chirpAPIError = analyticsResponse.getChirpAPIError();

        if (chirpAPIError != null) {
            checkChirpApiError(chirpAPIError);
            return false;
        }

        return true;
    }

    /**
     * Errors other than FORBIDDEN leave the stored token untouched.
     */
    private void checkChirpApiError(ChirpAPIError chirpAPIError) {
        // Drop the stored token so the next run authenticates again
        if (chirpAPIError.getCode() == ChirpAPIError.FORBIDDEN) {
            userManager.setAccessToken(new AccessToken());
        }
    }
}
