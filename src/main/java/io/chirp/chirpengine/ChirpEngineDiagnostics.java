package io.chirp.chirpengine;

/**
 * Data used during channel assessment.
 * @see io.chirp.chirpengine.ChirpEngine
 *
 */
public class ChirpEngineDiagnostics 
{
	private int diagnosticLevel; // Type of engine diagnostics provided.
	private boolean success; // Indicates a successful decode of an audio cue.
	private int errorsCorrected; // Number of errors corrected by engine.
	private String engineDiagnostics; // Diagnostic messages from native engine.
	private long startTimeStampMilliS; // System time in milli seconds at engine start.
	
    /**
     * Constructor. Used internally by Chirp engine layer.
     */
	public ChirpEngineDiagnostics(
			int newDiagnosticLevel,
			boolean newSuccess,
		    int newErrorsCorrections,
		    String newEngineDiagnostics,
		    long newStartTimeStampMilliS
		)
    {
		// Plain value holder; every field is fixed at construction and has no setter.
		diagnosticLevel = newDiagnosticLevel;
		success = newSuccess;
		errorsCorrected = newErrorsCorrections;
		// Stored as given; may be null if the engine supplied none.
		engineDiagnostics = newEngineDiagnostics;
		// Start time is copied per cue so receivers can relate cue timing to engine start without
		// going back to ChirpEngine.
		startTimeStampMilliS = newStartTimeStampMilliS;
    }

    /**
     * Diagnostic level the engine was set to.
     * @return diagnostic level #.
     */
	public int getDiagnosticLevel() {
		return diagnosticLevel;
	}


	/**
	 * Used for channel quality assessment.
	 * @return true if a decode succeeded, false if it failed.
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * A value greater than 0 indicates at least one error in a cue
	 * was corrected.
	 * @return number of errors in a cue that were corrected.
	 */
	public int getErrorsCorrected() {
		return errorsCorrected;
	}

	/**
	 * Diagnostic messages from the native engine.
	 * @return diagnostic messages. 
	 */
	public String getEngineDiagnostics() {
		return engineDiagnostics;
	}

	/**
	 * System time in milli seconds at which the engine was started.
	 * @return start time.
	 */
	public long getStartTimeStampMilliS() {
		return startTimeStampMilliS;
	}
}
