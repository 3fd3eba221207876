package io.chirp.sdk.helpers;

/**
 * A fixed-size FIFO of samples for one writer and one reader on two threads.
 */
public class RingBuffer {

    private final short[] buffer;
    private int readIndex;
    private int count;

    public RingBuffer(int capacity) {
        buffer = new short[capacity];
    }

    /**
     * Stores all count samples of src, or none.
     *
     * @throws RingBufferFullException when there is no room for all of them
     */
    public synchronized void put(short[] src, int count) throws RingBufferFullException {
        if (count > buffer.length - this.count) {
            throw new RingBufferFullException();
        }
        int writeIndex = (readIndex + this.count) % buffer.length;
        for (int i = 0; i < count; i++) {
            buffer[(writeIndex + i) % buffer.length] = src[i];
        }
        this.count += count;
    }

    /**
     * Moves up to min(max, dst.length) samples into dst, oldest first.
     *
     * @return the number of samples moved
     * @throws RingBufferEmptyException when it holds none
     */
    public synchronized int take(short[] dst, int max) throws RingBufferEmptyException {
        if (count == 0) {
            throw new RingBufferEmptyException();
        }
        int n = Math.min(count, Math.min(max, dst.length));
        for (int i = 0; i < n; i++) {
            dst[i] = buffer[(readIndex + i) % buffer.length];
        }
        readIndex = (readIndex + n) % buffer.length;
        count -= n;
        return n;
    }

    public static class RingBufferFullException extends Exception {
    }

    public static class RingBufferEmptyException extends Exception {
    }
}
