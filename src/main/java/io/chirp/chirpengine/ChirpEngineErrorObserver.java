package io.chirp.chirpengine;

/**
 * Interface for reporting error corrections and front doors.
 * @see io.chirp.chirpengine.ChirpEngine
 *
 */
public interface ChirpEngineErrorObserver 
{
    /**
     * Notification that error(s) were corrected.
     * @param nibblesCorrected - number of errors that were corrected
     */
    public void onChirpErrorReceived( int nibblesCorrected);
    
    /**
     * Notification that a front door was received.
     */
    public void onChirpFrontDoorReceived();
    
}
