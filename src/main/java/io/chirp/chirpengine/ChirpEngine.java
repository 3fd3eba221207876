package io.chirp.chirpengine;

import io.chirp.logs.LogManager;

/**
 * The low level interface to the Chirp JNI layer.
 *
 */
public class ChirpEngine
{
    /**
     * Read once at class initialisation, which also triggers loading the native library through
     * ChirpEngineJNI; the value is a count of shorts.
     */
    public final static int BUFFER_SIZE = ChirpEngineJNI.engine_buffer_size();
    /**
     * Each short sample is two bytes, so a native size of 512 shorts gives 1024 bytes.
     */
    public final static int BUFFER_SIZE_IN_BYTES = ChirpEngineJNI.engine_buffer_size()*2;
    static ChirpEngineObserver observer; // Receives Chirps as they are decoded.
    private static ChirpEngineErrorObserver errorObserver; // Receives error corrections and front door notifications.
    private static int diagnosticLevel;
    private static long startTimeStampMS;

    /**
     * Starts the engine and records the start time.
     * @param app_key - Primary key for this application.
     */
    public static void start(String app_key)
    {
    	// Taken before the native start so diagnostics built later share this reference point even
    	// if start is slow.
    	startTimeStampMS = System.currentTimeMillis();
        ChirpEngineJNI.engine_start(app_key);
    }

    /**
     * Stops the engine.
     */
    public static void stop()
    {
        ChirpEngineJNI.engine_stop();
    }

    /**
     * Thin Java wrapper for Chirp protocol JNI.
     * 
     */
    static void setProtocol(ChirpProtocol protocol) {
        // Delegates to the protocol so its private fields reach the native layer in the order
        // set_protocol expects.
        protocol.setProtocol();
    }

    /**
     * Thin Java wrapper for Chirp protocol JNI.
     * 
     */

    static void unsetProtocol() {
        ChirpProtocol.unsetProtocol();
    }

    /**
     * To check which protocol is being used.
     */
    public static String getCurrentProtocolName() {
        return ChirpEngineJNI.get_current_protocol_name();
    }

    /**
     * Process a buffer of native audio for digesting by Chirp.
     * @param buffer_in
     * @param n_elem - Number of shorts in buffer.
     */
    public static void process_buffer_in(short[] buffer_in, int n_elem)
    {
        ChirpEngineJNI.process_buffer_in_shorts(buffer_in, n_elem);
    }
    
    /**
     * Process a buffer of Chirp data for sending to native audio.
     * @param buffer_out
     * @param n_elem - Number of shorts in buffer.
     */
    public static void process_buffer_out(short[] buffer_out, int n_elem)
    {
        ChirpEngineJNI.process_buffer_out_shorts(buffer_out, n_elem);
    }
    
    /**
     * Sends an audio cue to the engine to be played.
     * @param chirp Chirp to be spoken.
     */
    public static void play_chirp(ChirpT chirp)
    {
    	// getIdentifier reads native memory, so chirp must wrap a live pointer here.
    	LogManager.writeLog( "ChirpEngine play_chirp - identifier: "+chirp.getIdentifier() );
        // Only the native pointer is passed; the ChirpT must stay valid until the engine has
        // played it.
        ChirpJNI.play_chirp(chirp.getPtr());
    }

    /**
     * Callback for engine to send data up to the Chirp layer.
     * @param chirpTptr - Pointer to a ChirpT object.
     * @param errors - The number of errors detected.
     * @param diagnostics - Diagnostics from the engine.
     */
    public static void onChirpReceived(long chirpTptr, int errors, String diagnostics)
    {
    	LogManager.writeLog( "ChirpEngine onChirpReceived - 0");
        // A zero pointer means the engine has no cue to report; returning early keeps ChirpT from
        // wrapping it and avoids notifying observers.
        if(chirpTptr==0) {
        	return;
        }
        
        // Wraps the engine-owned pointer without allocating, so this object does not own new
        // native memory.
        ChirpT chirp = new ChirpT(chirpTptr);
        LogManager.writeLog( "ChirpEngine onChirpReceived ptr: "+chirp.getPtr() );
        LogManager.writeLog( "ChirpEngine onChirpReceived identifier: "+chirp.getIdentifier()+" errors: "+errors);
        LogManager.writeLog( "ChirpEngine onChirpReceived diagnostics: "+diagnostics);
        
        	// Warn of any error corrections.
            notifyErrorObserverOnError(errors);
        	LogManager.writeLog( "ChirpEngine onChirpReceived passed to observer");
            boolean successfulDecode = chirp.getDecodeSuccess();
            
            // Uses the level last set through setDiagnosticLevel; it stays 0 if that was never
            // called.
            ChirpEngineDiagnostics engineDiagnostics = new ChirpEngineDiagnostics(diagnosticLevel, successfulDecode, errors, diagnostics, startTimeStampMS);
        	if( successfulDecode ) {
        		LogManager.writeLog( "ChirpEngine getDecodeSuccess true");
        		// observer must have been set with setListener before the engine calls back, or
        		// this throws NullPointerException.
        		observer.onChirpReceived( chirp, engineDiagnostics);
        	} else {
        		LogManager.writeLog( "ChirpEngine getDecodeSuccess false");
        		observer.onChirpDecodeFailed(engineDiagnostics);
        	}
    }

    /**
     * Callback for engine to send notifications that a front door was received.
     */
    public static void onChirpFrontdoorReceived() {
    	LogManager.writeLog( "ChirpEngine onChirpFrontdoorReceived - 0");
    	// Unlike the error observer, observer is not checked for null here.
    	observer.onFrontDoorReceived();
    	notifyErrorObserverOnFrontDoor();
    	LogManager.writeLog( "ChirpEngine onChirpFrontdoorReceived - 1");
    }
    
    /**
     * Passes the number of corrected errors to the error observer, if any.
     * @param errors - number of errors corrected by engine.
     */
    static void notifyErrorObserverOnError( int errors)
    {
        // The error observer is optional, so notifications are dropped when none is registered.
        if(errorObserver == null)
        {
        	return;
        }

        errorObserver.onChirpErrorReceived(errors);
    }

    /**
     * Notifies the error observer, if any, that a front door was received.
     */
    static void notifyErrorObserverOnFrontDoor()
    {
        if(errorObserver == null)
        {
        	return;
        }

        errorObserver.onChirpFrontDoorReceived();
    }

    /**
     * Sets a listener for decoded Chirps.
     * @param _observer - Observer for decoded Chirps.
     */
    public static void setListener(ChirpEngineObserver _observer)
    {
        // Replaces any previous listener; passing null makes later decode callbacks throw.
        observer = _observer;
    }

    /**
     * Accesses the engine version number string.
     * @return - Version number of engine.
     */
    public static String getEngineVersion()
    {
        return ChirpEngineJNI.engine_version();
    }

    /**
     * Accesses the build number of the engine.
     * @return - Build number of engine.
     */
    public static int getEngineBuildNumber()
    {
        return ChirpEngineJNI.engine_build_number();
    }

    /**
     * Sets a listener for errors and synchronisation.
     * @param _observer - Observer for error messages and synchronisation.
     */
    static void setErrorListener( ChirpEngineErrorObserver _observer)
    {
        errorObserver = _observer;
    }

    /**
     * During testing, causes engine to send cues back to self.
     * @param enable - set to True to send cues back to self.
     */
    static void enableListenToSelf( boolean enable)
    {
        ChirpEngineJNI.enable_listen_to_self(enable);
    }

    /**
     * Enables or disables play-through in the engine.
     * @param enable - set to True to enable play-through.
     */
    static void enablePlayThrough( boolean enable)
    {
        ChirpEngineJNI.enable_playthrough(enable);
    }
    
    /**
     *
     * @return the current engine state as reported by the native engine.
     */
    public static int getEngineState()
    {
    	return ChirpEngineJNI.engine_state();
    }

	/**
	 * Sets the diagnostic level, both locally and in the native engine.
	 * @param _diagnosticLevel 
	 */
    public static void setDiagnosticLevel(int _diagnosticLevel) {
    	// Kept on the Java side too, because each diagnostics object reports the level the engine
    	// was set to.
    	diagnosticLevel = _diagnosticLevel;
        ChirpEngineJNI.set_diagnostic_level( diagnosticLevel );
    }

    /**
     * Reference point for logging.
     * @return System time in milli seconds at which the engine was started.
     */
	public static long getEngineStartTimeStampMS() {
		return startTimeStampMS;
	}
    
}
