package io.chirp.sdk;

/**
 * Receives each chunk of microphone samples before the engine processes it.
 */
public interface AudioBufferListener {

    /**
     * @param bufferReadSizeInShorts number of valid samples at the start of buffer
     * @param buffer                 shared array, overwritten by the next chunk
     */
    void onAudioBufferUpdate(int bufferReadSizeInShorts, short[] buffer);
}
