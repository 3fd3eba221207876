/*
 * Drives the SDK end to end under Robolectric the way an app would, and stops at the first step
 * whose expected line never comes. Every SDK callback becomes a text line through result, which
 * prints the line and queues it. await then takes lines off that queue until one starts with the
 * prefix the next step needs. The steps run in order: authenticate, create and read a chirp,
 * listen while playing it, play an identifier expected to fail, stream, set the protocol while
 * listening and after stopping, and finally fire the analytics upload and count what the API
 * server received.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.sdk.CallbackCreate;
import io.chirp.sdk.CallbackRead;
import io.chirp.sdk.ChirpSDKDelegator;
import io.chirp.sdk.ChirpSDKListener;
import io.chirp.sdk.analytics.AnalyticsService;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;
import io.chirp.sdk.model.ChirpProtocolName;
import io.chirp.sdk.observers.AuthenticateObserver;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import stubs.Room;

/**
 * Uses the SDK as an app would, on Robolectric with the stand-ins from stubs/; prints each result
 * as it comes. Run it with: mvn -B -P example test
 */
@RunWith(RobolectricTestRunner.class)
public class ChirpExample {

    private static final String KEY = "k".repeat(25);
    private static final String SECRET = "s".repeat(50);

    /**
     * Filled from the SDK's callback threads and drained by the test thread; a blocking queue lets
     * await wait for a line that has not arrived yet.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private void result(String text) {
        System.out.println(text);
        results.add(text);
    }

    /** Waits for the next result that starts with prefix. */
    private String await(String prefix) throws InterruptedException {
        // Each poll waits up to ten seconds, and lines that do not match are dropped for good, so
        // a step only sees lines that arrive after the previous match. Prefixes are plain starts:
        // "authenticate" matches both "authenticated" and "authenticate error", so that step goes
        // on either way.
        for (String next; (next = results.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (next.startsWith(prefix)) {
                return next;
            }
        }
        throw new AssertionError("no result: " + prefix);
    }

    @Test
    public void run() throws Exception {
        // The server's two ports come from the chirp.api.url and chirp.analytics.url system
        // properties, and it gets the same key and secret that the SDK is built with below.
        ApiServer server = new ApiServer(URI.create(System.getProperty("chirp.api.url")).getPort(),
                URI.create(System.getProperty("chirp.analytics.url")).getPort(), KEY, SECRET, 3_600_000, 10);
        Application application = RuntimeEnvironment.getApplication();
        Room.install();
        // The microphone permission and a nonzero music volume are set before the SDK exists, so
        // both are in place when it listens and plays.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);

        ChirpSDKDelegator sdk = new ChirpSDKDelegator(application, KEY, SECRET);
        // Registered before any listening starts, so no hear callback is missed.
        sdk.addListener(new ChirpSDKListener() {
            public void onChirpHeard(Chirp chirp) { result("heard " + chirp.getIdentifier()); }
            public void onChirpHearStarted() { result("hear started"); }
            public void onChirpHearFailed() { result("hear failed"); }
            public void onChirpError(ChirpError chirpError) { result("hear error " + chirpError); }
        });

        sdk.authenticate(new AuthenticateObserver() {
            public void onAuthenticationSuccess() { result("authenticated"); }
            public void onAuthenticateError(ChirpError chirpError) { result("authenticate error " + chirpError); }
        });
        await("authenticate");

        sdk.create(new Chirp(new JSONObject().put("greeting", "hello")), new CallbackCreate() {
            public void onCreateResponse(Chirp chirp) { result("created " + chirp.getIdentifier() + " " + chirp.getJsonData()); }
            public void onCreateError(ChirpError chirpError) { result("create error " + chirpError); }
        });
        // The line reads "created <identifier> <json>", so the second space-separated token is the
        // identifier. A create error never matches "created", so the run ends with an
        // AssertionError after the timeout.
        String identifier = await("created").split(" ")[1];
        sdk.read(new Chirp(identifier), new CallbackRead() {
            public void onReadResponse(Chirp chirp) { result("read " + chirp.getIdentifier() + " " + chirp.getJsonData()); }
            public void onReadError(ChirpError chirpError) { result("read error " + chirpError); }
        });
        await("read");

        // Listening starts before the play, so the played chirp can come back as a heard line.
        sdk.startListening(error -> result("audio error " + error));
        sdk.chirp(new Chirp(identifier), error -> result("play error " + error));
        await("heard");
        sdk.chirp(new Chirp("12345"), error -> result("play error " + error));
        await("play error");

        // Repeats every 200 ms; one hear is awaited, then two more seconds of repeats run before
        // the stream is stopped.
        sdk.startStreaming(new Chirp(identifier), 200, error -> result("stream error " + error));
        await("heard");
        Thread.sleep(2000);
        sdk.stopStreaming();
        result("streaming stopped");

        // Both protocol results are printed, one while the audio manager is listening and one
        // after it has stopped, since setProtocol is told which of the two holds.
        result("set ultrasonic while listening: " + sdk.setProtocol(ChirpProtocolName.ChirpProtocolNameUltrasonic));
        sdk.stopListening();
        Thread.sleep(200);
        result("set ultrasonic after listening: " + sdk.setProtocol(ChirpProtocolName.ChirpProtocolNameUltrasonic)
                + "; engine protocol: " + ChirpEngine.getCurrentProtocolName());

        // The host's part: run the analytics service that the SDK started, then fire its alarm.
        Robolectric.buildService(AnalyticsService.class, shadowOf(application).getNextStartedService())
                .create().startCommand(0, 1);
        // Sends the PendingIntent of the next alarm scheduled on the shadow AlarmManager, then
        // idles the main looper so the work it posted runs before the events are counted.
        shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        result("the API stand-in received " + server.events().size() + " analytics events");
        server.stop();
    }
}
