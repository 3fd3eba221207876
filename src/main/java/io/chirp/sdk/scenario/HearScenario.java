/*
 * Acts as the ChirpEngineObserver that turns engine hear events into SDK listener calls. For a
 * received chirp it checks credentials and the "hear" permission, wraps the ChirpT in a Chirp, and
 * in streaming mode drops repeats of the last identifier. It then fills the DiagnosticsCollector,
 * records analytics if permitted, and notifies every listener. Decode failures are ignored in
 * streaming mode; otherwise they are recorded with a null chirp and reported as failed hears.
 * lastChirpIdentifier is the only state this class updates between events.
 */
package io.chirp.sdk.scenario;

import android.content.Context;

import io.chirp.chirpengine.ChirpEngineDiagnostics;
import io.chirp.chirpengine.ChirpEngineObserver;
import io.chirp.chirpengine.ChirpT;
import io.chirp.sdk.ChirpSDKDelegator;
import io.chirp.sdk.ChirpSDKListener;
import io.chirp.sdk.analytics.AnalyticsTracker;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.DiagnosticsCollector;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;
import io.chirp.sdk.model.ChirpStreamingMode;
import io.chirp.sdk.user.UserManager;

import java.util.List;

public class HearScenario implements ChirpEngineObserver {

    private final Context context;
    private final ChirpSDKDelegator chirpSDKDelegator;
    private final UserManager userManager;
    private final AnalyticsTracker analyticsTracker;
    /**
     * Holds the caller's list itself, so listeners added to or removed from that list later are
     * seen by the next notification.
     */
    private List<ChirpSDKListener> observers;
    private DiagnosticsCollector diagnosticsCollector;
    private ChirpApi chirpApi;
    /**
     * Read and written only while streaming mode is on. Nothing here clears it, so after streaming
     * is switched off and on again, a chirp matching the identifier heard before is still dropped.
     */
    private String lastChirpIdentifier;

    public HearScenario(Context context,
                        ChirpSDKDelegator chirpSDKDelegator,
                        UserManager userManager,
                        AnalyticsTracker analyticsTracker,
                        List<ChirpSDKListener> observers,
                        DiagnosticsCollector diagnosticsCollector,
                        ChirpApi chirpApi) {
        this.context = context;
        this.chirpSDKDelegator = chirpSDKDelegator;
        this.userManager = userManager;
        this.analyticsTracker = analyticsTracker;
        this.observers = observers;
        this.diagnosticsCollector = diagnosticsCollector;
        this.chirpApi = chirpApi;
    }

    @Override
    public void onChirpReceived(ChirpT chirpT,
                                ChirpEngineDiagnostics chirpEngineDiagnostics) {
        // These checks come before deduplication and diagnostics, so a rejected chirp neither
        // updates lastChirpIdentifier nor is recorded.
        if (!chirpApi.validateKeyAndSecret()) {
            notifyObserversChirpError(ChirpErrorFactory.createInvalidCredentialsError());
            return;
        }

        if (!userManager.getPermissionsData().hasChirpsPermission("hear")) {
            notifyObserversChirpError(ChirpErrorFactory.createPermissionsHearError());
            return;
        }

        Chirp chirp = new Chirp(chirpT);

        // In streaming mode, repeats of the last heard identifier are ignored
        if (isStreamingModeOn()) {
            // For example, a stream that hears A, A, B, A delivers A, B, A to the listeners: only
            // the second A matches the previous identifier.
            if (chirp.getIdentifier().equals(lastChirpIdentifier)) {

                lastChirpIdentifier = chirp.getIdentifier();
                return;
            }

            lastChirpIdentifier = chirp.getIdentifier();
        }

        long sdkStartTimeStampMillis = userManager.getSdkSessionStartedTimeMS();

        // The collector is filled just before recordHear uses it, so the same collector instance
        // carries this event's data into the analytics tracker.
        diagnosticsCollector.populateHear(context, chirpEngineDiagnostics, sdkStartTimeStampMillis,
                isStreamingModeOn());

        // Analytics are recorded only with analytics permission, but the listeners below are
        // notified either way.
        recordHear(chirp, diagnosticsCollector);

        notifyObserversChirpReceived(chirp);
    }

    @Override
    public void onChirpDecodeFailed(ChirpEngineDiagnostics chirpEngineDiagnostics) {

        // While streaming, a failed decode produces no diagnostics, no analytics and no callback.
        if (isStreamingModeOn()) {
            return;
        }

        long sdkStartTimeStampMillis = userManager.getSdkSessionStartedTimeMS();

        diagnosticsCollector.populateHear(context, chirpEngineDiagnostics, sdkStartTimeStampMillis,
                isStreamingModeOn());

        // A null chirp tells the analytics tracker this hear produced no chirp.
        recordHear(null, diagnosticsCollector);

        notifyObserversChirpHearFailed();
    }

    @Override
    public void onFrontDoorReceived() {

        // The engine's front-door event is reported to listeners as the start of a hear.
        notifyObserversFrontDoorReceived();
    }

    private void recordHear(Chirp chirp, DiagnosticsCollector diagnosticsCollector) {
        if (userManager.getPermissionsData().hasAnalyticsPermission()) {
            analyticsTracker.recordHear(chirp, diagnosticsCollector);
        }
    }

    private void notifyObserversChirpReceived(Chirp chirp) {
        for (ChirpSDKListener observer : observers) {
            observer.onChirpHeard(chirp);
        }
    }

    private void notifyObserversFrontDoorReceived() {
        for (ChirpSDKListener observer : observers) {
            observer.onChirpHearStarted();
        }
    }

    private void notifyObserversChirpHearFailed() {
        for (ChirpSDKListener observer : observers) {
            observer.onChirpHearFailed();
        }
    }

    private void notifyObserversChirpError(ChirpError chirpError) {
        for (final ChirpSDKListener observer : observers) {
            observer.onChirpError(chirpError);
        }
    }

    private boolean isStreamingModeOn() {
        // The mode is read from the delegator on every event, so a change takes effect on the next
        // event without rebuilding this observer.
        return chirpSDKDelegator.getChirpStreamingMode() == ChirpStreamingMode.ChirpStreamingModeOn;
    }
}
