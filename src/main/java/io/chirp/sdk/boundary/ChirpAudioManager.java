/*
 * Bridges the device microphone and speaker to the ChirpEngine native layer. After initialise
 * starts the engine and picks a sample rate, startListening builds an AudioRecord and an
 * AudioTrack, then blocks its caller in a loop that reads microphone samples into a ring buffer
 * and writes engine output to the speaker. A separate periodic record-position callback, delivered
 * through the configured Handler, drains that ring buffer into registered buffer listeners and the
 * engine's input. stopListening only clears the running flag; the loop sees it on its next pass
 * and releases both audio objects. Start-up errors go to the observer instead of being thrown.
 */
package io.chirp.sdk.boundary;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.logs.LogManager;
import io.chirp.sdk.AudioBufferListener;
import io.chirp.sdk.helpers.DeviceHelper;
import io.chirp.sdk.helpers.PermissionHelper;
import io.chirp.sdk.helpers.RingBuffer;
import io.chirp.sdk.model.Chirp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps up the Android audio classes that the Chirp SDK relies on and abstracts them away from clients.
 *
 * <ul>
 *  <li>Encapsulates the audio record and audio player classes.</li>
 *  <li>Exposes key playback and recording operations to clients.</li>
 *  <li>Performs some basic audio configuration.</li>
 * </ul>
 *
 */
public class ChirpAudioManager {

    /**
     * Defaults to 44100
     * Reset to 8000 on emulators
     */
    public static int sampleRate = 44100;


    /**
     * Capacity of the capture ring buffer: 32 engine buffers, so the capture loop can run up to 32
     * reads ahead of the periodic drain before samples start being dropped.
     */
    private final int RING_BUFFER_SIZE = ChirpEngine.BUFFER_SIZE * 32;
    /**
     * Used as the internal buffer size for both AudioRecord and AudioTrack, so capture and
     * playback are sized identically.
     */
    private final int BUFFER_SIZE_IN_BYTES  = ChirpEngine.BUFFER_SIZE_IN_BYTES;

    /**
     * Set at the start of startListening and cleared by stopListening or cleanup; the capture loop
     * runs only while it is true, and a start while it is true throws.
     */
    private volatile boolean isAudioRunning;
    private AudioRecord audioRecorder;
    private AudioTrack audioPlayer;
    /**
     * inBuffer receives each microphone read, outBuffer receives engine output for the speaker,
     * and inBufferTemp holds chunks taken from the ring buffer in the callback; all three are
     * reused on every pass rather than reallocated.
     */
    private short[] inBuffer;
    private short[] outBuffer;
    private short[] inBufferTemp;
    /**
     * Hands samples from the capture loop's thread to the periodic callback, decoupling microphone
     * reads from engine input processing.
     */
    private RingBuffer inRingBuffer;



    /**
     * Android context.
     */
    private Context context;


    /**
     * Receives every drained chunk of microphone samples before the engine processes it;
     * duplicates are allowed, so a listener added twice is called twice.
     */
    private List<AudioBufferListener> audioBufferListeners = new CopyOnWriteArrayList<>();


    /**
     * Observer to notify when errors occur.
     */
    private ChirpAudioManagerObserver chirpAudioManagerObserver;


    /**
     * Handler to service the new implementation
     * The position notification method is called from the Handler
     */

    private Handler audioProcessingHandler;


    /**
     * Allocates all buffers up front; only ChirpEngine's static size constants are read here, so
     * the engine need not be started yet.
     */
    public ChirpAudioManager() {
        // Initialise the audio buffers
        inBuffer = new short[ChirpEngine.BUFFER_SIZE];
        outBuffer = new short[ChirpEngine.BUFFER_SIZE];
        inBufferTemp = new short[ChirpEngine.BUFFER_SIZE];

        inRingBuffer = new RingBuffer(RING_BUFFER_SIZE);

        LogManager.writeLogCat("ChirpAudioManager setupBuffer - bufferSizeInShorts: " + ChirpEngine.BUFFER_SIZE );
        LogManager.writeLogCat("ChirpAudioManager setupBuffer - inBuffer length: " + inBuffer.length );
    }

    /**
     * Initialise the chirp audio manager before beginning to listen or chirp.
     * Android context is required to request microphone permissions.
     * @param context - Android Context object used to request microphone permissions
     * @param appKey - the app key that the engine is started with
     */
    public void initialise(Context context, String appKey) {
        // Kept for the permission check in startListening and for isVolumeTooLow, so initialise
        // must run before either of them.
        this.context = context;

        // Start the engine
        ChirpEngine.start(appKey);

        // Must run before startListening, because the recorder and player read sampleRate when
        // they are created.
        determineSampleRate();
    }

    /**
     * Plays a chosen chirp over the device speaker.
     *
     * @param chirp the chirp to play
     */
    public void chirp(Chirp chirp) {
        LogManager.writeLog("ChirpAudioManager chirp");
        // Only hands the chirp's engine handle to ChirpEngine; within this class the only path to
        // the speaker is the listening loop's write of engine output.
        ChirpEngine.play_chirp(chirp.getChirpT());
    }

    /**
     * Must be set before startListening, because the handler is bound to the record-position
     * listener only at that point; changing it later does not affect a running session.
     */
    public void setAudioProcessingHandler(Handler audioProcessingHandler) {
        this.audioProcessingHandler = audioProcessingHandler;
    }

    /**
     * Sets an observer for this class.
     * @param chirpAudioManagerObserver the observer for the service
     */
    public void setObserver(ChirpAudioManagerObserver chirpAudioManagerObserver) {
        this.chirpAudioManagerObserver = chirpAudioManagerObserver;
    }

    /**
     * Starts listening for remote chirps using a loop.
     */
    public void startListening() throws IllegalStateException {
        LogManager.writeLog("ChirpAudioManager startListening 0");

        // Stops a second start from building a second recorder and player over the same fields.
        if (isAudioRunning) {
            throw new IllegalStateException("start called when already started");
        }

        // Set before the checks so that each failure path's cleanup resets it to false, leaving
        // the manager ready to be started again.
        isAudioRunning = true;

        // Without record permission nothing is created; the failure is reported to the observer
        // and the method returns without throwing.
        if (!PermissionHelper.doWeHaveAudioRecordPermission(context)) {
            cleanup();
            notifyObserversOnError(
                    ChirpAudioError.createMicrophonePermissionsRequiredError()
            );
            return;
        }

        try {
            // Each setup and start step has its own catch so the observer's message names the step
            // that failed; every failure releases whatever was already created before returning.
            setupAudioRecorder();
        } catch (IllegalStateException e) {
            cleanup();
            notifyObserversOnError(
                    ChirpAudioError.createGenericError("IllegalStateException setupAudioRecorder: " + e.getMessage())
            );
            return;
        }

        try {
            setupAudioPlayer();
        } catch (IllegalStateException e) {
            cleanup();
            notifyObserversOnError(
                    ChirpAudioError.createGenericError("IllegalStateException setupAudioPlayer: " + e.getMessage())
            );
            return;
        }

        try {
            LogManager.writeLog("ChirpAudioManager startListening - audioRecorder.startRecording ");
            // Recording starts before playback, and both must be running before the loop, which
            // blocks on read and write.
            audioRecorder.startRecording();
        } catch (IllegalStateException e) {
            cleanup();
            notifyObserversOnError(
                    ChirpAudioError.createGenericError("IllegalStateException audioRecorder.startRecording(): " + e.getMessage())
            );
            return;
        }
        try {
            LogManager.writeLog("ChirpAudioManager startListening - audioPlayer.play ");
            audioPlayer.play();
        } catch (IllegalStateException e) {
            cleanup();
            notifyObserversOnError(
                    ChirpAudioError.createGenericError("IllegalStateException audioPlayer.play(): " + e.getMessage())
            );
            return;
        }
        LogManager.writeLog("ChirpAudioManager startListening - starting audio loop ");


        // Callbacks arrive on audioProcessingHandler's thread, so ring-buffer draining and engine
        // input processing run off the loop's thread.
        audioRecorder.setRecordPositionUpdateListener(onRecordPositionUpdateListener, audioProcessingHandler );

        // Notify once per engine buffer so recorded audio is drained from the ring buffer
        audioRecorder.setPositionNotificationPeriod(ChirpEngine.BUFFER_SIZE);

        // Blocks the calling thread until stopListening clears the flag, so startListening belongs
        // on a background thread; each pass moves one engine buffer in and one out.
        while(isAudioRunning) {
            // The count actually read, which may be less than requested, is what gets stored in
            // the ring buffer.
            int inReadCount = audioRecorder.read(inBuffer, 0, ChirpEngine.BUFFER_SIZE);
            try {
                inRingBuffer.put(inBuffer, inReadCount);
            } catch (RingBuffer.RingBufferFullException e) {
                // When the drain falls 32 buffers behind, this read's samples are discarded, but
                // playback continues uninterrupted.
                LogManager.writeLog("ChirpAudioManager startListening - isAudioRunning - inRingBuffer RingBufferFullException ");
            }

            // Engine output is requested on every pass, so the player is fed one buffer for each
            // buffer recorded.
            ChirpEngine.process_buffer_out(outBuffer, ChirpEngine.BUFFER_SIZE);

            audioPlayer.write(outBuffer, 0, ChirpEngine.BUFFER_SIZE);
        }

        // Reached after stopListening; stops and releases both audio objects on the same thread
        // that was using them.
        cleanup();
    }


    // Drains the ring buffer into the listeners and the engine on each periodic notification
    private AudioRecord.OnRecordPositionUpdateListener onRecordPositionUpdateListener = new AudioRecord.OnRecordPositionUpdateListener() {

        @Override
        public void onMarkerReached(AudioRecord recorder) {
         // NOP
        }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            // Takes up to 2048 samples per chunk and keeps taking until the ring buffer returns
            // zero or reports empty, so one notification can drain several buffers that piled up.
            final int MAX_SAMPLES_PER_CHUNK = 2048;
            int inReadCount;
            try {
                for (;;) {
                    inReadCount = inRingBuffer.take(inBufferTemp, MAX_SAMPLES_PER_CHUNK);
                    if (inReadCount > 0) {
                        // Listeners get the shared inBufferTemp array, which the next take
                        // overwrites; only the first inReadCount entries are valid, and a listener
                        // must copy them to keep them.
                        notifyObserversOnBufferUpdate(inReadCount, inBufferTemp);
                        ChirpEngine.process_buffer_in(inBufferTemp, inReadCount);
                    } else {
                        // no more data to take from ringbuffer
                        break;
                    }
                }
            } catch (RingBuffer.RingBufferEmptyException ignored) { }
        }
    };


    /**
     * Stops listening for remote chirps.
     */
    public void stopListening() {
        // Stops nothing directly; the capture loop finishes its current pass, exits and cleans up,
        // so audio may run briefly after this returns.
        isAudioRunning = false;
    }

    /**
     * Emulators have an audio issue recording and playing audio at 44.1kHz. As a result we force the sample rate down.
     */
    private void determineSampleRate() {
        if (DeviceHelper.isEmulator()) {
            // 8000 Hz replaces the 44100 Hz default; the field is static, so the change applies to
            // every instance and is never raised back.
            sampleRate = 8000;
        }
    }

    /**
     * Creates the audio recorder and entities required to configure it.
     */
     // Chirp requires 16 bit PCM mono audio
    private void setupAudioRecorder() throws IllegalStateException {
        LogManager.writeLog("ChirpAudioManager setupAudioRecorder");
        int audioSource = MediaRecorder.AudioSource.MIC;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // Mono 16-bit PCM from the microphone at the shared sample rate, with the engine's byte
        // buffer size as the internal buffer.
        audioRecorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, BUFFER_SIZE_IN_BYTES);
        LogManager.writeLog("ChirpAudioManager setupAudioRecorder - Recorder state " + audioRecorder.getState());
    }

    /**
     * Creates the audio player and entities required to configure it.
     * One buffer should be played at a time
     */
    private void setupAudioPlayer() throws IllegalStateException {
        LogManager.writeLog("ChirpAudioManager setupAudioPlayer");

        int streamType = AudioManager.STREAM_MUSIC;                     // MUST be stream_music
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        int mode = AudioTrack.MODE_STREAM;
        // Streaming mode lets the loop push one engine buffer at a time with write, in the same
        // format and rate as the recorder.
        audioPlayer = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, BUFFER_SIZE_IN_BYTES, mode);

        LogManager.writeLog("ChirpAudioManager setupAudioPlayer - Player state " + audioPlayer.getState());
    }

    /**
     * Cleans up the media player.
     */
    private void cleanup() {
        LogManager.writeLog("ChirpAudioManager cleanup ");
        // Clearing the flag here is what lets a failed start be retried.
        isAudioRunning = false;
        cleanupAudioPlayer();
        cleanupAudioRecord();
    }

    /**
     * Cleans up the inbuilt audio player.
     */
    private void cleanupAudioPlayer() {
        if (audioPlayer == null) {
            return;
        }
        // stop can throw on a player that never started, as on the failure paths; the exception is
        // only logged, so release still runs.
        try {
            audioPlayer.stop();
        } catch (IllegalStateException e) {
            LogManager.writeLog(" IllegalStateException cleanupAudioPlayer: " + e.getMessage());
        }
        audioPlayer.release();
    }

    /**
     * Cleans up the inbuilt audio recorder.
     */
    private void cleanupAudioRecord() {
        if (audioRecorder == null) {
            return;
        }
        try {
            // Same pattern as the player: a failing stop is logged and release still happens.
            audioRecorder.stop();
        } catch (IllegalStateException e) {
            LogManager.writeLog(" IllegalStateException cleanupAudioRecord: " + e.getMessage());
        }
        audioRecorder.release();
    }


    /**
     * Notify the observer accordingly.
     */
    private void notifyObserversOnError(ChirpAudioError error) {
        LogManager.writeLog("ChirpAudioManager notifyObserversOnError - error: " + error );
        // Without an observer, errors are only logged.
        if (chirpAudioManagerObserver != null) {
            chirpAudioManagerObserver.onAudioError(error);
        }
    }

    public void addAudioBufferListener( AudioBufferListener audioBufferListener){
        audioBufferListeners.add(audioBufferListener);
    }

    public void removeAudioBufferListener(AudioBufferListener audioBufferListener){
        audioBufferListeners.remove(audioBufferListener);
    }

    private void notifyObserversOnBufferUpdate(int bufferReadSizeInShorts, short[] buffer) {

        // Runs on the handler thread for every drained chunk, in registration order.
        for (AudioBufferListener audioBufferListener : audioBufferListeners) {
            audioBufferListener.onAudioBufferUpdate(bufferReadSizeInShorts, buffer);
        }
    }

    /**
     * Is the device volume too low for reliable playback?
     */
    public boolean isVolumeTooLow() {
        // Only a muted music stream counts as too low; any level above zero returns false. Needs
        // the context stored by initialise.
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Has listening started?
     */
    public boolean hasStarted() {
        // True from the start of startListening until stopListening or cleanup, including the
        // moment before the audio objects exist.
        return isAudioRunning;
    }
}
