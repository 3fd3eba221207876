/*
 * STAND-IN for the device's speaker and microphone, which Robolectric, the Android host, does not
 * have: it joins them as a room does. What an AudioTrack is given to play goes into the air; an
 * AudioRecord hears the air, read at the device's pace (its sample rate), and silence when nothing
 * plays. After each read it posts the position event that the device's native layer would post, so
 * that a record-position listener runs on its Handler.
 *
 * Register the shadow in robolectric.properties (shadows=stubs.Room) and call Room.install() before
 * recording starts.
 */
package stubs;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AudioTrack.class)
public class Room extends ShadowAudioTrack {

    /** AudioRecord's event for a periodic position notification. */
    private static final int NATIVE_EVENT_NEW_POS = 3;

    private static short[] air = new short[0];
    private static int airLength;

    /** Empties the air and lets every AudioRecord hear it. */
    public static void install() {
        synchronized (Room.class) {
            airLength = 0;
        }
        ShadowAudioRecord.setSourceProvider(Microphone::new);
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        synchronized (Room.class) {
            if (airLength + sizeInShorts > air.length) {
                air = Arrays.copyOf(air, 2 * (airLength + sizeInShorts));
            }
            System.arraycopy(audioData, offsetInShorts, air, airLength, sizeInShorts);
            airLength += sizeInShorts;
        }
        return sizeInShorts;
    }

    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {

        private final WeakReference<AudioRecord> record;
        private final int sampleRate;
        private long startNanos = -1;
        private long framesRead;

        Microphone(AudioRecord record) {
            this.record = new WeakReference<>(record);
            this.sampleRate = record.getSampleRate();
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (startNanos < 0) {
                startNanos = System.nanoTime();
            }
            framesRead += sizeInShorts;
            long wait = startNanos + framesRead * 1_000_000_000L / sampleRate - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (Room.class) {
                int heard = Math.min(airLength, sizeInShorts);
                System.arraycopy(air, 0, audioData, offsetInShorts, heard);
                Arrays.fill(audioData, offsetInShorts + heard, offsetInShorts + sizeInShorts, (short) 0);
                System.arraycopy(air, heard, air, 0, airLength - heard);
                airLength -= heard;
            }
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, record),
                    ClassParameter.from(int.class, NATIVE_EVENT_NEW_POS),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
            return sizeInShorts;
        }
    }
}
