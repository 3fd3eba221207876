/*
 * Counts retries: shouldRetry holds until updateCount has run maxRetries times, so a limit of zero
 * or less allows none.
 */
package io.chirp.sdk.scenario;

/**
 * Counts retries against a limit.
 */
public class RetryLoop {

    private final int maxRetries;
    private int count;

    public RetryLoop(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean shouldRetry() {
        return count < maxRetries;
    }

    public void updateCount() {
        count++;
    }
}
