/*
 * Entry point that wires the SDK together and turns each public call into a scenario. The
 * constructor builds the settings-backed UserManager, the Retrofit API client and the analytics
 * tracker. It also starts a "ChirpAudioProcessing" HandlerThread for the audio manager and
 * registers with the engine a HearScenario that shares the listeners list, so what it hears goes
 * to every added ChirpSDKListener. authenticate, create, read and startListening each run their
 * work on a new thread and return at once, while chirp and startStreaming run on the caller's
 * thread. The streaming mode links startStreaming, stopStreaming and chirp, so each play is made
 * knowing whether a stream is on.
 */
package io.chirp.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.chirpengine.SetProtocolNamedScenario;
import io.chirp.sdk.analytics.AnalyticsTracker;
import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.ChirpAudioError;
import io.chirp.sdk.boundary.ChirpAudioManager;
import io.chirp.sdk.boundary.ChirpAudioManagerObserver;
import io.chirp.sdk.boundary.DiagnosticsCollector;
import io.chirp.sdk.boundary.DiagnosticsCollectorReal;
import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.boundary.StatsCollectorReal;
import io.chirp.sdk.boundary.retrofit.ChirpApiRetrofit;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;
import io.chirp.sdk.model.ChirpProtocolName;
import io.chirp.sdk.model.ChirpStreamingMode;
import io.chirp.sdk.observers.AuthenticateObserver;
import io.chirp.sdk.observers.PlayObserver;
import io.chirp.sdk.result.ChirpProtocolResult;
import io.chirp.sdk.scenario.AuthenticateScenario;
import io.chirp.sdk.scenario.CreateScenario;
import io.chirp.sdk.scenario.HearScenario;
import io.chirp.sdk.scenario.PlayRepeatingScenario;
import io.chirp.sdk.scenario.PlayScenario;
import io.chirp.sdk.scenario.ReadScenario;
import io.chirp.sdk.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's start: an app makes one with its Context, app key and secret. It builds the SDK's
 * parts, starts the engine and hands the engine's callbacks to a HearScenario.
 */
public class ChirpSDKDelegator {

    private final Context context;
    private final UserManager userManager;
    private final ChirpApi chirpApi;
    private final AnalyticsTracker analyticsTracker;
    /**
     * Shared by the play and stream scenarios, which run on calling threads; hears get a separate
     * collector from the constructor.
     */
    private final DiagnosticsCollector diagnosticsCollector = new DiagnosticsCollectorReal();
    private final ChirpAudioManager chirpAudioManager = new ChirpAudioManager();
    private final ConnectivityAdapter connectivityAdapter = new ConnectivityAdapter();
    private final List<ChirpSDKListener> listeners = new ArrayList<>();
    /**
     * Volatile because it is written by startStreaming, stopStreaming and the stream's error
     * callback and read by chirp, which may run on different threads.
     */
    private volatile ChirpStreamingMode chirpStreamingMode = ChirpStreamingMode.ChirpStreamingModeOff;
    /**
     * The last stream started, kept so stopStreaming can stop it; null until the first
     * startStreaming.
     */
    private PlayRepeatingScenario playRepeatingScenario;

    public ChirpSDKDelegator(Context context, String appKey, String appSecret) {
        this.context = context;
        userManager = new UserManager(new SettingsStoreSharedPreferences(context));
        chirpApi = new ChirpApiRetrofit(appKey, appSecret);
        analyticsTracker = new AnalyticsTracker(context, appKey, appSecret);

        chirpAudioManager.initialise(context, appKey);
        // The thread is started before getLooper, which waits for the looper to exist; audio
        // processing then runs off the caller's thread.
        HandlerThread audioProcessingThread = new HandlerThread("ChirpAudioProcessing");
        audioProcessingThread.start();
        chirpAudioManager.setAudioProcessingHandler(new Handler(audioProcessingThread.getLooper()));

        // Hears run on the audio-processing thread, so they get their own collector.
        ChirpEngine.setListener(new HearScenario(context, this, userManager, analyticsTracker, listeners,
                new DiagnosticsCollectorReal(), chirpApi));
    }

    /**
     * This is the same list instance the HearScenario holds, so listeners added after construction
     * still receive hears.
     */
    public void addListener(ChirpSDKListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChirpSDKListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once; the outcome is reported only through authenticateObserver.
     */
    public void authenticate(AuthenticateObserver authenticateObserver) {
        new Thread(new AuthenticateScenario(context, chirpApi, userManager, authenticateObserver,
                connectivityAdapter, new StatsCollectorReal(context))).start();
    }

    /**
     * Each create gets its own thread. Whether the engine's current protocol is named "standard"
     * is read now and passed along, so a protocol change after this call does not affect this
     * request.
     */
    public void create(Chirp chirp, CallbackCreate callbackCreate) {
        new Thread(new CreateScenario(context, chirpApi, userManager, chirp, callbackCreate,
                connectivityAdapter, isStandardProtocol())).start();
    }

    public void read(Chirp chirp, CallbackRead callbackRead) {
        new Thread(new ReadScenario(context, chirpApi, userManager, chirp, callbackRead,
                connectivityAdapter, isStandardProtocol())).start();
    }

    /**
     * Runs on the caller's thread and passes true when a stream is on.
     */
    public void chirp(Chirp chirp, PlayObserver playObserver) {
        new PlayScenario(context, chirpApi, chirp, chirpAudioManager, analyticsTracker, userManager,
                playObserver, diagnosticsCollector,
                chirpStreamingMode == ChirpStreamingMode.ChirpStreamingModeOn).run();
    }

    /**
     * Plays the chirp again after each repeatIntervalMS until stopStreaming; a running stream stops first.
     */
    public void startStreaming(Chirp chirp, long repeatIntervalMS, final PlayObserver playObserver) {
        // Stops any earlier stream first, so only one PlayRepeatingScenario is kept from here on.
        stopStreaming();
        // The mode is set before run, so if run reports an error at once, the wrapper below puts
        // the mode back to off.
        chirpStreamingMode = ChirpStreamingMode.ChirpStreamingModeOn;
        playRepeatingScenario = new PlayRepeatingScenario(context, chirpApi, chirp, repeatIntervalMS,
                chirpAudioManager, analyticsTracker, userManager, new PlayObserver() {
                    @Override
                    public void onPlayError(ChirpError chirpError) {
                        // A refused stream never started, so streaming is off again.
                        chirpStreamingMode = ChirpStreamingMode.ChirpStreamingModeOff;
                        playObserver.onPlayError(chirpError);
                    }
                }, diagnosticsCollector);
        playRepeatingScenario.run();
    }

    /**
     * With no stream started, this only sets the mode; calling it again changes nothing.
     */
    public void stopStreaming() {
        if (playRepeatingScenario != null) {
            playRepeatingScenario.stop();
        }
        chirpStreamingMode = ChirpStreamingMode.ChirpStreamingModeOff;
    }

    /**
     * Listens on a background thread until stopListening; errors go to chirpAudioManagerObserver.
     */
    public void startListening(final ChirpAudioManagerObserver chirpAudioManagerObserver) {
        // The observer is set before the thread starts, so an error met during startup reaches it.
        chirpAudioManager.setObserver(chirpAudioManagerObserver);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    chirpAudioManager.startListening();
                } catch (IllegalStateException e) {
                    // Already listening: that listening goes on, and the caller hears of it here.
                    chirpAudioManagerObserver.onAudioError(ChirpAudioError.createGenericError(e.getMessage()));
                }
            }
        }).start();
    }

    public void stopListening() {
        chirpAudioManager.stopListening();
    }

    public void addAudioBufferListener(AudioBufferListener audioBufferListener) {
        chirpAudioManager.addAudioBufferListener(audioBufferListener);
    }

    public void removeAudioBufferListener(AudioBufferListener audioBufferListener) {
        chirpAudioManager.removeAudioBufferListener(audioBufferListener);
    }

    /**
     * The outcome depends on whether the audio manager has started, read at the moment of the
     * call.
     */
    public ChirpProtocolResult setProtocol(ChirpProtocolName chirpProtocolName) {
        return new SetProtocolNamedScenario(context).setProtocol(chirpProtocolName, chirpAudioManager.hasStarted());
    }

    public ChirpStreamingMode getChirpStreamingMode() {
        return chirpStreamingMode;
    }

    /**
     * The literal comes first, so a null protocol name gives false instead of throwing.
     */
    private boolean isStandardProtocol() {
        return "standard".equals(ChirpEngine.getCurrentProtocolName());
    }
}
