/*
 * Runs one play request as a chain of guard checks, and each failed check sends its own error to
 * the play observer and stops the run. The checks are, in order: stream mode, invalid credentials,
 * a missing "say" permission, a volume that is too low, and a message that fails array validation.
 * Only when every check passes is the chirp handed to the audio manager. After that, if analytics
 * permission is granted, recordSay fills the diagnostics collector and passes it to the analytics
 * tracker.
 */
package io.chirp.sdk.scenario;

import android.content.Context;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.sdk.ChirpSDKHelpers;
import io.chirp.sdk.analytics.AnalyticsTracker;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.ChirpAudioManager;
import io.chirp.sdk.boundary.DiagnosticsCollector;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.observers.PlayObserver;
import io.chirp.sdk.result.ChirpValidationResult;
import io.chirp.sdk.user.UserManager;

public class PlayScenario implements Runnable {

    private final Context context;
    private final ChirpApi chirpApi;
    private final Chirp chirp;
    private final ChirpAudioManager chirpAudioManager;
    private final AnalyticsTracker analyticsTracker;
    private final UserManager userManager;
    private final PlayObserver playObserver;
    private final DiagnosticsCollector diagnosticsCollector;
    /**
     * Fixed at construction, so a scenario built in stream mode can never reach the play call.
     */
    private final boolean isStreaming;

    public PlayScenario(
            Context context,
            ChirpApi chirpApi,
            Chirp chirp,
            ChirpAudioManager chirpAudioManager,
            AnalyticsTracker analyticsTracker,
            UserManager userManager,
            PlayObserver playObserver,
            DiagnosticsCollector diagnosticsCollector,
            boolean isStreaming) {
        this.context = context;
        this.chirpApi = chirpApi;
        this.chirp = chirp;
        this.chirpAudioManager = chirpAudioManager;
        this.analyticsTracker = analyticsTracker;
        this.userManager = userManager;
        this.playObserver = playObserver;
        this.diagnosticsCollector = diagnosticsCollector;
        this.isStreaming = isStreaming;
    }

    @Override
    public void run() {

        // Checked before credentials, so stream mode is the error reported even when the key and
        // secret are also invalid.
        if (isStreaming) {
            playObserver.onPlayError(ChirpErrorFactory.createInStreamModeError());
            return;
        }

        if (!chirpApi.validateKeyAndSecret()) {
            playObserver.onPlayError(ChirpErrorFactory.createInvalidCredentialsError());
            return;
        }

        // The play needs the "say" chirps permission from the user manager's current permissions
        // data, which may be the stored defaults.
        if (!userManager.getPermissionsData().hasChirpsPermission("say")) {
            playObserver.onPlayError(ChirpErrorFactory.createPermissionsSayError());
            return;
        }

        if (chirpAudioManager.isVolumeTooLow()) {
            playObserver.onPlayError(ChirpErrorFactory.createDeviceIsMutedError());
            return;
        }

        // Any result other than OK maps to the same identifier error, so the observer cannot tell
        // which validation rule failed.
        ChirpValidationResult result = ChirpSDKHelpers.isValidArray(chirp.getMessage());
        if (result != ChirpValidationResult.OK) {
            playObserver.onPlayError(ChirpErrorFactory.createIdentifierIsInvalid());
            return;
        }

        // Only errors reach playObserver in this method; a successful play produces no observer
        // callback here.
        chirpAudioManager.chirp(chirp);

        recordSay(chirp);
    }

    /**
     * Records nothing at all when analytics permission is absent, even though the chirp has
     * already been played.
     */
    private void recordSay(Chirp chirp) {
        if (userManager.getPermissionsData().hasAnalyticsPermission()) {
            int diagnosticLevel = userManager.getDiagnosticLevel();
            // Hard-coded true because this point is only reached after every guard in run passed
            // and the chirp was played.
            boolean success = true;
            long sdkStartTimeStampMillis = userManager.getSdkSessionStartedTimeMS();
            long engineStartTimeStampMillis = ChirpEngine.getEngineStartTimeStampMS();
            // A local that shadows the field and is always false, since a streaming scenario
            // returned from run before playing.
            boolean isStreaming = false;

            // populateSay runs before the collector is handed to the tracker, so the say is
            // recorded together with these freshly set values.
            diagnosticsCollector.populateSay(context, diagnosticLevel, success, sdkStartTimeStampMillis, engineStartTimeStampMillis, isStreaming);
            analyticsTracker.recordSay(chirp, diagnosticsCollector);
        }
    }
}
