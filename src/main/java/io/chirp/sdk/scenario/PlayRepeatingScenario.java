/*
 * Plays one chirp over and over on a java.util.Timer after a series of checks. run checks, in
 * order, the credentials, the "say" permission, the device volume and the identifier's validity.
 * Each failure is reported through PlayObserver and ends the run. If all pass, it schedules a
 * TimerTask that plays the chirp through ChirpAudioManager and records a single say in analytics.
 * stop cancels the timer.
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

import java.util.Timer;
import java.util.TimerTask;

public class PlayRepeatingScenario implements Runnable {

    private final Context context;
    private final ChirpApi chirpApi;
    private final Chirp chirp;
    private final long repeatIntervalMS;
    private final ChirpAudioManager chirpAudioManager;
    private final AnalyticsTracker analyticsTracker;
    private final UserManager userManager;
    private final PlayObserver playObserver;
    private final DiagnosticsCollector diagnosticsCollector;
    /**
     * Stays null until run passes all its checks, so calling stop before then does nothing.
     */
    private Timer timer;

    public PlayRepeatingScenario(
            Context context, ChirpApi chirpApi, Chirp chirp, long repeatIntervalMS,
            ChirpAudioManager chirpAudioManager, AnalyticsTracker analyticsTracker,
            UserManager userManager, PlayObserver playObserver,
            DiagnosticsCollector diagnosticsCollector) {
        this.context = context;
        this.chirpApi = chirpApi;
        this.chirp = chirp;
        this.repeatIntervalMS = repeatIntervalMS;
        this.chirpAudioManager = chirpAudioManager;
        this.analyticsTracker = analyticsTracker;
        this.userManager = userManager;
        this.playObserver = playObserver;
        this.diagnosticsCollector = diagnosticsCollector;
    }

    @Override
    public void run() {

        if (!chirpApi.validateKeyAndSecret()) {
            playObserver.onPlayError(ChirpErrorFactory.createInvalidCredentialsError());
            return;
        }

        if (!userManager.getPermissionsData().hasChirpsPermission("say")) {
            playObserver.onPlayError(ChirpErrorFactory.createPermissionsSayError());
            return;
        }

        // need to check if the volume is too low
        if (chirpAudioManager.isVolumeTooLow()) {
            playObserver.onPlayError(ChirpErrorFactory.createDeviceIsMutedError());
            return;
        }

        // Any validation result other than OK, such as INVALID_MESSAGE_LENGTH, is reported as the
        // same identifier-invalid error.
        if (ChirpSDKHelpers.isValidIdentifier(chirp.getIdentifier()) != ChirpValidationResult.OK) {
            playObserver.onPlayError(ChirpErrorFactory.createIdentifierIsInvalid());
            return;
        }

        // The first play is scheduled before the say is recorded. The say is recorded once per
        // run, not once per repeat.
        startTimer();

        recordSay(chirp);
    }

    private void recordSay(Chirp chirp) {
        if (userManager.getPermissionsData().hasAnalyticsPermission()) {

            int diagnosticLevel = userManager.getDiagnosticLevel();
            boolean success = true;
            long sdkStartTimeStampMillis = userManager.getSdkSessionStartedTimeMS();
            long engineStartTimeStampMillis = ChirpEngine.getEngineStartTimeStampMS();

            // Records the say as a success before any timed play has finished.
            diagnosticsCollector.populateSay(context, diagnosticLevel, success,
                    sdkStartTimeStampMillis, engineStartTimeStampMillis, true);
            analyticsTracker.recordSay(chirp, diagnosticsCollector);
        }
    }

    private void startTimer() {
        long chirpDuration = chirp.getChirpT().getChirpDurationMillis();
        // The period runs from the start of one play to the start of the next, so the requested
        // interval is the silence between plays. For example, a 2000 ms chirp with a 500 ms
        // interval gives a 2500 ms period, with the first play at delay 0. Timer.schedule throws
        // IllegalArgumentException if the sum is zero or less.
        long actualRepeatInterval = chirpDuration + repeatIntervalMS;
        timer = new Timer();
        timer.schedule(timerTask, 0, actualRepeatInterval);
    }

    /**
     * This single task instance can be scheduled only once: Timer.schedule throws
     * IllegalStateException for a task that has already been scheduled. So run can start the timer
     * at most once per instance.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            chirpAudioManager.chirp(chirp);
        }
    };

    public void stop() {
        if (timer == null) {
            return;
        }
        // cancel stops future plays but does not interrupt a play already running. purge then
        // drops the cancelled tasks from the timer's queue.
        timer.cancel();
        timer.purge();
    }
}
