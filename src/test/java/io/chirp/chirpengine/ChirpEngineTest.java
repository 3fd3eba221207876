/*
 * Exercises the static audio engine through its own entry points: encoding identifiers into
 * symbols and parity, validating identifiers and arrays, switching protocols, and a loop that
 * feeds samples pulled from the engine's output back into its input. setUp starts the engine with
 * a listener that turns each callback into a short string in events and keeps each diagnostics
 * object, and tearDown stops the engine. The public static play and damaged helpers build sample
 * arrays that the delegator tests replay through device audio.
 */
package io.chirp.chirpengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.chirp.sdk.ChirpSDKHelpers;
import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.ChirpData;
import io.chirp.sdk.entity.PermissionsData;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.model.ChirpProtocolName;
import io.chirp.sdk.result.ChirpProtocolResult;
import io.chirp.sdk.result.ChirpValidationResult;
import io.chirp.sdk.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChirpEngineTest {

    private static final String IDENTIFIER = "0123456789";

    private final List<String> events = new ArrayList<>();
    private final List<ChirpEngineDiagnostics> diagnostics = new ArrayList<>();

    @Before
    public void setUp() {
        ChirpEngine.start("key");
        ChirpEngine.setListener(new ChirpEngineObserver() {
            @Override
            public void onChirpReceived(ChirpT chirp, ChirpEngineDiagnostics chirpEngineDiagnostics) {
                events.add("received " + chirp.getIdentifier());
                diagnostics.add(chirpEngineDiagnostics);
            }

            @Override
            public void onChirpDecodeFailed(ChirpEngineDiagnostics chirpEngineDiagnostics) {
                events.add("failed");
                diagnostics.add(chirpEngineDiagnostics);
            }

            // This callback adds no diagnostics entry, so diagnostics.get(0) is always the first
            // received or failed callback.
            @Override
            public void onFrontDoorReceived() {
                events.add("front door");
            }
        });
    }

    @After
    public void tearDown() {
        ChirpEngine.setErrorListener(null);
        ChirpEngine.stop();
    }

    @Test
    public void engineReportsItsFacts() {
        // Engine state reads 2 after start and 0 after stop; the play helper keeps pulling output
        // while the state is 3.
        assertEquals(2, ChirpEngine.getEngineState());
        assertEquals("standard", ChirpEngine.getCurrentProtocolName());

        ChirpEngine.stop();
        assertEquals(0, ChirpEngine.getEngineState());
    }

    @Test
    public void chirpValuesComeFromIdentifierArrayAndData() {
        ChirpT chirpT = new ChirpT();
        chirpT.encode(IDENTIFIER);
        // Encoding keeps one symbol per hex digit, so "0123456789" becomes {0, …, 9}, and a Chirp
        // built from that array gives the same string back.
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, chirpT.getMessage());
        assertEquals(IDENTIFIER, new Chirp(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}).getIdentifier());
        assertEquals(new Chirp(chirpT), new Chirp(IDENTIFIER));
        // A fresh ChirpT has no identifier until it is encoded or successfully decoded; a random
        // one has ten characters.
        assertNull(new ChirpT().getIdentifier());
        assertEquals(10, ChirpT.generateRandom().getIdentifier().length());

        Chirp fromData = new Chirp(new ChirpData("abcdef0123", "{\"name\":\"value\"}"));
        assertEquals("abcdef0123", fromData.getIdentifier());
        assertEquals("value", fromData.getJsonData().optString("name"));

        ChirpProtocol standard = ChirpProtocol.standardProtocol();
        // The expected duration is the front-door notes times their note length, plus the
        // front-door silence, plus the message and parity notes times the message note length,
        // plus the message silence.
        float seconds = standard.getFrontdoorLength() * standard.getFrontdoorNoteLength()
                + standard.getFrontdoorSilenceLength()
                + (standard.getMessageLength() + standard.getParityLength()) * standard.getMessageNoteLength()
                + standard.getMessageSilenceLength();
        assertEquals(seconds, chirpT.getChirpDurationSeconds(), 0.0001f);
    }

    @Test
    public void decodeNeedsIdentifierWithMatchingParity() {
        // parity j = sum(message[i] * (1 + i * j)) mod 16 over 0123456789: 45, 330, 615, 900
        ChirpT good = new ChirpT();
        // Those sums mod 16 are 13, 10, 7 and 4, so the valid parity suffix is "da74" and the
        // fourteen-character string decodes.
        good.decode(IDENTIFIER + "da74");
        assertTrue(good.getDecodeSuccess());
        assertEquals(IDENTIFIER, good.getIdentifier());

        ChirpT damaged = new ChirpT();
        // Raising the first symbol from 0 to 1 adds 1 * (1 + 0 * j) = 1 to every sum, so the true
        // parity becomes "eb85" and "da74" no longer matches.
        damaged.decode("1123456789da74");
        assertFalse(damaged.getDecodeSuccess());

        ChirpT tooShort = new ChirpT();
        tooShort.decode(IDENTIFIER);
        assertFalse(tooShort.getDecodeSuccess());
    }

    @Test
    public void validationGivesTheEngineCodes() {
        // Each bad identifier breaks one rule: "" is empty, "01234x6789" has the right length but
        // a non-hex character, and "0123" is hex but only four long.
        assertEquals(ChirpValidationResult.OK, ChirpSDKHelpers.isValidIdentifier(IDENTIFIER));
        assertEquals(ChirpValidationResult.IDENTIFIER_NOT_SPECIFIED, ChirpSDKHelpers.isValidIdentifier(""));
        assertEquals(ChirpValidationResult.INCORRECT_ALPHABET, ChirpSDKHelpers.isValidIdentifier("01234x6789"));
        assertEquals(ChirpValidationResult.INVALID_MESSAGE_LENGTH, ChirpSDKHelpers.isValidIdentifier("0123"));
        assertEquals(ChirpValidationResult.IDENTIFIER_NOT_SPECIFIED, ChirpSDKHelpers.isValidArray(new int[0]));
        assertEquals(ChirpValidationResult.INVALID_MESSAGE_LENGTH, ChirpSDKHelpers.isValidArray(new int[]{1, 2}));
        // Array symbols must lie in 0 to 15; 16 is the first value that one hex digit cannot hold.
        assertEquals(ChirpValidationResult.CONTAINS_UNKNOWN_SYMBOLS,
                ChirpSDKHelpers.isValidArray(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 16}));
        assertTrue(ChirpEngineHelpers.is_valid_shortcode(ChirpEngineHelpers.get_random_shortcode()));
        assertEquals(ChirpValidationResult.OK, ChirpSDKHelpers.isValidArray(ChirpEngineHelpers.get_random_array(10)));
    }

    @Test
    public void setProtocolChecksNameThenStartThenPermission() {
        // A null name gives INVALID_NAME even when started, so the name check comes before the
        // started check.
        SetProtocolNamedScenario scenario = new SetProtocolNamedScenario(RuntimeEnvironment.getApplication());
        assertEquals(ChirpProtocolResult.INVALID_NAME, scenario.setProtocol(null, true));
        assertEquals(ChirpProtocolResult.ALREADY_STARTED,
                scenario.setProtocol(ChirpProtocolName.ChirpProtocolNameUltrasonic, true));

        assertEquals(ChirpProtocolResult.OK,
                scenario.setProtocol(ChirpProtocolName.ChirpProtocolNameUltrasonic, false));
        assertEquals("ultrasound", ChirpEngine.getCurrentProtocolName());
        scenario.setProtocol(ChirpProtocolName.ChirpProtocolNameStandard, false);
        assertEquals("standard", ChirpEngine.getCurrentProtocolName());

        // Storing authentication data with denied permissions makes a scenario built afterwards
        // refuse a change that would otherwise pass.
        new UserManager(new SettingsStoreSharedPreferences(RuntimeEnvironment.getApplication()))
                .updateAuthenticateData(new AuthenticateData(new AccessToken(),
                        PermissionsData.getDeniedPermissionsData(), 0));
        SetProtocolNamedScenario denied = new SetProtocolNamedScenario(RuntimeEnvironment.getApplication());
        assertEquals(ChirpProtocolResult.INVALID_PERMISSIONS,
                denied.setProtocol(ChirpProtocolName.ChirpProtocolNameUltrasonic, false));
    }

    /** Plays the chirp and returns all that the engine writes until it is ready again. */
    public static short[] play(String identifier) {
        // Encodes the identifier and starts playback, then pulls whole BUFFER_SIZE blocks while
        // the state stays 3, so the result is a multiple of BUFFER_SIZE and can run past the end
        // of the chirp.
        ChirpT chirpT = new ChirpT();
        chirpT.encode(identifier);
        ChirpEngine.play_chirp(chirpT);
        assertEquals(3, ChirpEngine.getEngineState());
        short[] buffer = new short[ChirpEngine.BUFFER_SIZE];
        short[] played = new short[0];
        while (ChirpEngine.getEngineState() == 3) {
            ChirpEngine.process_buffer_out(buffer, buffer.length);
            short[] longer = java.util.Arrays.copyOf(played, played.length + buffer.length);
            System.arraycopy(buffer, 0, longer, played.length, buffer.length);
            played = longer;
        }
        return played;
    }

    /** Feeds silence, then the samples in uneven chunks. */
    private static void hear(short[] samples) {
        // Three thousand zero samples come first, so the chirp never starts at the first input
        // sample.
        ChirpEngine.process_buffer_in(new short[3000], 3000);
        int[] chunks = {100, 777, 2048, 31};
        // Chunk sizes cycle through 100, 777, 2048 and 31, and the last chunk is cut to what
        // remains; 5000 samples arrive as 100, 777, 2048, 31, 100, 777 and 1167.
        for (int offset = 0, i = 0; offset < samples.length; i++) {
            int count = Math.min(chunks[i % chunks.length], samples.length - offset);
            short[] chunk = java.util.Arrays.copyOfRange(samples, offset, offset + count);
            ChirpEngine.process_buffer_in(chunk, count);
            offset += count;
        }
    }

    @Test
    public void playingWritesTheChirpForItsDuration() {
        short[] played = play(IDENTIFIER);
        // The expected count is the duration at 44100 Hz, so a 2 s chirp gives 88200; the
        // tolerance covers the extra block that play may append.
        assertEquals(Math.round(new ChirpT().getChirpDurationSeconds() * 44100), played.length,
                ChirpEngine.BUFFER_SIZE + 10);

        short[] silence = new short[ChirpEngine.BUFFER_SIZE];
        ChirpEngine.process_buffer_out(silence, silence.length);
        assertArrayEquals(new short[ChirpEngine.BUFFER_SIZE], silence);
    }

    @Test
    public void hearingPlayedAudioReportsFrontDoorThenChirp() {
        List<String> errorEvents = new ArrayList<>();
        // The error listener logs both the front door and a correction report, and the test
        // expects both even for audio taken straight from the engine.
        ChirpEngine.setErrorListener(new ChirpEngineErrorObserver() {
            @Override
            public void onChirpErrorReceived(int nibblesCorrected) {
                errorEvents.add("corrected");
            }

            @Override
            public void onChirpFrontDoorReceived() {
                errorEvents.add("front door");
            }
        });
        // Level 40 must come back on each diagnostics object and appear in the engine's text as
        // level=40.
        ChirpEngine.setDiagnosticLevel(40);

        hear(play("fedcba9876"));

        assertEquals(List.of("front door", "received fedcba9876"), events);
        assertEquals(List.of("front door", "corrected"), errorEvents);
        assertTrue(diagnostics.get(0).isSuccess());
        assertEquals(40, diagnostics.get(0).getDiagnosticLevel());
        assertTrue(diagnostics.get(0).getEngineDiagnostics().contains("level=40"));
        assertEquals(ChirpEngine.getEngineStartTimeStampMS(), diagnostics.get(0).getStartTimeStampMilliS());
    }

    /** The played chirp with its first message note replaced by the tone of another symbol. */
    public static short[] damaged(String identifier) {
        short[] played = play(identifier);
        ChirpProtocol standard = ChirpProtocol.standardProtocol();
        // Offsets are in samples at 44100 Hz, with each duration cut to whole samples before it is
        // multiplied or added; the first message note begins after all front-door notes and the
        // front-door silence.
        int noteSamples = (int) (standard.getMessageNoteLength() * 44100);
        int firstMessageNote = standard.getFrontdoorLength() * (int) (standard.getFrontdoorNoteLength() * 44100)
                + (int) (standard.getFrontdoorSilenceLength() * 44100);
        // Adding 7 mod 16 always picks a different symbol: '0' becomes 7 and 'a' becomes 1.
        int symbol = (Character.digit(identifier.charAt(0), 16) + 7) % 16;
        double frequency = standard.getBaseFrequency() + symbol * standard.getInterval();
        for (int n = 0; n < noteSamples; n++) {
            played[firstMessageNote + n] = (short) (12000 * Math.sin(2 * Math.PI * frequency * n / 44100));
        }
        return played;
    }

    @Test
    public void damagedNoteFailsTheDecode() {
        hear(damaged(IDENTIFIER));

        // The front door is still detected, but the wrong note makes the decode fail and the
        // diagnostics report no success.
        assertEquals(List.of("front door", "failed"), events);
        assertFalse(diagnostics.get(0).isSuccess());
    }
}
