package io.chirp.chirpengine;

/**
 * Interface for notifying a received Chirp, a cue that
 * could not be decoded, or a detected front door.
 * @see io.chirp.chirpengine.ChirpEngine
 *
 */
public interface ChirpEngineObserver 
{
    /**
     * Callback for engine to send a successfully decoded Chirp.
     * @param chirp - The decoded Chirp object.
     * @param chirpEngineDiagnostics - Diagnostic information for the cue.
     */
    void onChirpReceived(ChirpT chirp, ChirpEngineDiagnostics chirpEngineDiagnostics );
    
    /**
     * Callback for engine to notify that a Chirp was received,
     * but could not be decoded.
     * @param	chirpEngineDiagnostics 	Diagnostic information for the cue.
     */
    public void onChirpDecodeFailed( ChirpEngineDiagnostics chirpEngineDiagnostics);

    /**
     * Called when a front door was detected.
     * 
     */
    void onFrontDoorReceived();
}
