/*
 * Drives the SDK facade end to end under Robolectric: playing, streaming and hearing chirps,
 * credential and permission refusals, and errors from listening. Listener callbacks, play errors
 * and audio errors all go into one blocking queue as strings or Integer codes, and tests read that
 * queue in order with nextEvent, so each assertion checks the order in which the callbacks
 * happened on whatever thread. Samples for other-device cases come from the engine test's play and
 * damaged helpers and are written through an AudioTrack.
 */
package io.chirp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.chirpengine.ChirpEngineTest;
import io.chirp.sdk.boundary.ChirpAudioError;
import io.chirp.sdk.boundary.database.ChirpSDKDatabaseHelper;
import io.chirp.sdk.helpers.ChirpErrorFactory;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpError;
import io.chirp.sdk.model.ChirpStreamingMode;
import io.chirp.sdk.observers.AuthenticateObserver;
import io.chirp.sdk.observers.PlayObserver;
import io.chirp.sdk.scenario.ApiScenariosTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import stubs.Room;

@RunWith(RobolectricTestRunner.class)
public class ChirpSDKDelegatorTest {

    /**
     * The key has 25 characters and the secret 50; the 5-character key "short" is refused as
     * invalid credentials.
     */
    private static final String KEY = "k".repeat(25);
    private static final String SECRET = "s".repeat(50);
    private static final String IDENTIFIER = "a1b2c3d4e5";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The queue is shared between test and SDK threads and holds both strings and Integer codes.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final PlayObserver playErrorsToEvents = error -> events.add(error.getCode());
    private ChirpSDKDelegator delegator;

    @Before
    public void setUp() {
        // Room.install runs first; after it, tests expect audio written to an AudioTrack to reach
        // the listening delegator.
        Room.install();
        // The microphone permission and a nonzero music volume are the preconditions for listening
        // and playing; tests that need other conditions change them.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        delegator = delegator(KEY, SECRET);
    }

    /** A delegator, the engine's last, whose listener puts what it is told in events. */
    private ChirpSDKDelegator delegator(String key, String secret) {
        ChirpSDKDelegator delegator = new ChirpSDKDelegator(application, key, secret);
        delegator.addListener(new ChirpSDKListener() {
            @Override
            public void onChirpHeard(Chirp chirp) {
                events.add("heard " + chirp.getIdentifier());
            }

            @Override
            public void onChirpHearStarted() {
                events.add("hear started");
            }

            @Override
            public void onChirpHearFailed() {
                events.add("hear failed");
            }

            @Override
            public void onChirpError(ChirpError chirpError) {
                events.add(chirpError.getCode());
            }
        });
        return delegator;
    }

    @After
    public void tearDown() throws Exception {
        delegator.stopStreaming();
        delegator.stopListening();
        Thread.sleep(200);
        ChirpEngine.stop();
    }

    private Object nextEvent() throws InterruptedException {
        // Waits up to 10 s; on timeout it returns the string "nothing", so a failing assertEquals
        // shows that value instead of null.
        Object event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "nothing" : event;
    }

    private void startListening() {
        // Audio errors are queued by their toString, so tests compare them as strings.
        delegator.startListening(error -> events.add(error.toString()));
    }

    @Test
    public void chirpIsHeardBackAndRecorded() throws Exception {
        startListening();

        // The delegator hears its own chirp; a successful play puts nothing in events.
        delegator.chirp(new Chirp(IDENTIFIER), playErrorsToEvents);

        assertEquals("hear started", nextEvent());
        assertEquals("heard " + IDENTIFIER, nextEvent());
        ChirpSDKDatabaseHelper database = new ChirpSDKDatabaseHelper(application);
        // One say row is stored, and the hear row keeps the identifier that was heard.
        assertEquals(1, database.getSayDao().countOf());
        assertEquals(IDENTIFIER, database.getHearDao().queryForAll().get(0).getIdentifier());
    }

    @Test
    public void chirpIsRefusedWhenMutedOrInvalid() throws Exception {
        // With volume 10, "a1b2" is refused only for its length; after volume is set to 0, a valid
        // chirp is refused as muted, and nothing else is queued.
        delegator.chirp(new Chirp("a1b2"), playErrorsToEvents);
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        delegator.chirp(new Chirp(IDENTIFIER), playErrorsToEvents);

        assertEquals(List.of(ChirpErrorFactory.IDENTIFIER_IS_INVALID, ChirpErrorFactory.DEVICE_IS_MUTED),
                List.copyOf(events));
    }

    @Test
    public void streamedChirpIsHeardOnceAndBlocksPlaying() throws Exception {
        startListening();

        delegator.startStreaming(new Chirp(IDENTIFIER), 100, playErrorsToEvents);
        assertEquals(ChirpStreamingMode.ChirpStreamingModeOn, delegator.getChirpStreamingMode());
        List<Integer> playErrors = new ArrayList<>();
        // While streaming, a normal chirp is refused with IN_STREAM_MODE through its own observer,
        // not through events.
        delegator.chirp(new Chirp(IDENTIFIER), error -> playErrors.add(error.getCode()));

        assertEquals(List.of(ChirpErrorFactory.IN_STREAM_MODE), playErrors);
        assertEquals("hear started", nextEvent());
        assertEquals("heard " + IDENTIFIER, nextEvent());
        // Each repeat of the stream starts a new hear, but the same identifier is not reported as
        // heard again within 1.5 s.
        assertEquals("hear started", nextEvent());
        Thread.sleep(1500);
        delegator.stopStreaming();
        assertTrue(events.stream().noneMatch(event -> event.toString().startsWith("heard")));
        assertEquals(ChirpStreamingMode.ChirpStreamingModeOff, delegator.getChirpStreamingMode());
    }

    /** Another device's speaker in the same room plays the samples. */
    private static void otherDevicePlays(short[] samples) {
        // The buffer size is given in bytes, two for each 16-bit mono sample at 44100 Hz.
        new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 2 * samples.length, AudioTrack.MODE_STREAM)
                .write(samples, 0, samples.length);
    }

    @Test
    public void withoutValidCredentialsChirpsAreNeitherPlayedNorHeard() throws Exception {
        // Replaces the setUp delegator with one whose 5-character key is refused.
        delegator = delegator("short", SECRET);
        startListening();

        delegator.chirp(new Chirp(IDENTIFIER), playErrorsToEvents);
        assertEquals(ChirpErrorFactory.INVALID_CREDENTIALS, nextEvent());
        otherDevicePlays(ChirpEngineTest.play(IDENTIFIER));
        assertEquals("hear started", nextEvent());
        // A chirp that is heard is reported as an invalid-credentials error instead of a heard
        // identifier.
        assertEquals(ChirpErrorFactory.INVALID_CREDENTIALS, nextEvent());
    }

    @Test
    public void refusedAuthenticationDeniesSayingAndHearing() throws Exception {
        ApiServer server = ApiScenariosTest.startServer(60_000, 0);
        // The "t" secret is refused with code 20401, and the server is stopped as soon as that
        // answer arrives, so later checks run without it.
        delegator = delegator(KEY, "t".repeat(50));
        delegator.authenticate(new AuthenticateObserver() {
            @Override
            public void onAuthenticationSuccess() {
                events.add("authenticated");
            }

            @Override
            public void onAuthenticateError(ChirpError chirpError) {
                events.add(chirpError.getCode());
            }
        });
        Object authenticated = nextEvent();
        server.stop();
        assertEquals(20401, authenticated);
        startListening();

        delegator.chirp(new Chirp(IDENTIFIER), playErrorsToEvents);
        // After the refused authentication, playing fails with PERMISSIONS_SAY and hearing fails
        // with PERMISSIONS_HEAR.
        assertEquals(ChirpErrorFactory.PERMISSIONS_SAY, nextEvent());
        otherDevicePlays(ChirpEngineTest.play(IDENTIFIER));
        assertEquals("hear started", nextEvent());
        assertEquals(ChirpErrorFactory.PERMISSIONS_HEAR, nextEvent());
    }

    @Test
    public void damagedChirpFailsTheHearUnlessStreaming() throws Exception {
        short[] damaged = ChirpEngineTest.damaged(IDENTIFIER);
        startListening();

        otherDevicePlays(damaged);
        assertEquals("hear started", nextEvent());
        // Outside streaming, the damaged chirp is reported as failed and stored as a hear with an
        // empty identifier.
        assertEquals("hear failed", nextEvent());
        assertEquals("", new ChirpSDKDatabaseHelper(application).getHearDao().queryForAll().get(0).getIdentifier());

        // While the same identifier is being streamed, the damaged copy starts a hear but yields
        // neither a failure nor a heard event within 1.5 s.
        delegator.startStreaming(new Chirp(IDENTIFIER), 10_000, playErrorsToEvents);
        assertEquals("hear started", nextEvent());
        assertEquals("heard " + IDENTIFIER, nextEvent());
        otherDevicePlays(damaged);
        assertEquals("hear started", nextEvent());
        Thread.sleep(1500);
        assertEquals(List.of(), List.copyOf(events));
    }

    @Test
    public void refusedStreamLeavesStreamingOff() throws Exception {
        // A 4-character identifier is refused, streaming stays off, and the later chirp plays
        // without an IN_STREAM_MODE error.
        delegator.startStreaming(new Chirp("12ab"), 300, playErrorsToEvents);
        delegator.chirp(new Chirp(IDENTIFIER), playErrorsToEvents);

        assertEquals(ChirpStreamingMode.ChirpStreamingModeOff, delegator.getChirpStreamingMode());
        assertEquals(List.of(ChirpErrorFactory.IDENTIFIER_IS_INVALID), List.copyOf(events));
    }

    @Test
    public void secondStreamStopsTheFirst() throws Exception {
        startListening();

        delegator.startStreaming(new Chirp(IDENTIFIER), 100, playErrorsToEvents);
        // A second stream replaces the first; after stopStreaming, events from the first 3 s are
        // discarded, and then 2.5 s must pass with nothing from either stream.
        delegator.startStreaming(new Chirp("f0f0f0f0f0"), 100, playErrorsToEvents);
        delegator.stopStreaming();
        Thread.sleep(3000);
        events.clear();
        Thread.sleep(2500);

        assertEquals(List.of(), List.copyOf(events));
    }

    @Test
    public void bufferListenerReceivesMicrophoneSamples() throws Exception {
        // The buffer listener queues each sample count as an Integer, which sets its events apart
        // from the listener's strings.
        delegator.addAudioBufferListener((count, buffer) -> events.add(count));

        startListening();

        assertTrue(nextEvent() instanceof Integer);
    }

    @Test
    public void secondStartListeningIsReportedAndListeningGoesOn() throws Exception {
        startListening();
        Thread.sleep(500);

        // A second start after 500 ms is reported as a generic error while the first session keeps
        // hearing chirps.
        startListening();
        assertEquals(ChirpAudioError.createGenericError("start called when already started").toString(), nextEvent());
        delegator.chirp(new Chirp(IDENTIFIER), playErrorsToEvents);
        assertEquals("hear started", nextEvent());
        assertEquals("heard " + IDENTIFIER, nextEvent());
    }

    @Test
    public void listeningWithoutMicrophonePermissionIsReported() throws Exception {
        // Denying the microphone permission granted in setUp makes listening report the
        // permissions-required error.
        shadowOf(application).denyPermissions(Manifest.permission.RECORD_AUDIO);

        startListening();

        assertEquals(ChirpAudioError.createMicrophonePermissionsRequiredError().toString(), nextEvent());
    }
}
