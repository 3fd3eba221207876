/*
 * Holds one complete set of acoustic protocol parameters and hands them to the native engine. The
 * two factories build a named instance by reading every value from a family of native getters,
 * either the standard set or the ultrasound set. The constructor stores the values, and the
 * setters let a caller adjust any of them. setProtocol then passes the current values to the
 * native side in a single call, and unsetProtocol reverses that. Editing a field changes only this
 * object until setProtocol runs again.
 */
package io.chirp.chirpengine;

/**
 * Protocol information for Chirps engine.
 */
public class ChirpProtocol
{
    private String name;
	private int symbolBits;
	private int messageLength;
	private int parityLength;
	private float baseFrequency;
	private float interval;
	/**
	 * Kept and exposed through its getter and setter, but setProtocol never sends it, because the
	 * native set_protocol has no FFT size parameter.
	 */
	private int fftSize;
	private float frontdoorNoteLength;
	private float messageNoteLength;
	private float envAttack; 
	private float envRelease;
	private float portamento;
	private float frontdoorSilenceLength;
	private float messageSilenceLength;
	/**
	 * The array reference is stored as given, not copied, so a caller who later writes into that
	 * array also changes this protocol.
	 */
	private int[] frontdoor;
	/**
	 * Kept separately from frontdoor.length and passed to the native side next to the array, so
	 * whoever changes one of the two should keep the other in step.
	 */
	private int frontdoorLength;
	
	/**
	 * Builds the standard set by asking the native default_ getters for each value in turn. Every
	 * call returns a new instance, so editing its scalar fields does not affect later calls.
	 */
	public static ChirpProtocol standardProtocol() {
        String name = "standard";
        int symbolBits = ChirpProtocolJNI.default_symbol_bits();
        int messageLength = ChirpProtocolJNI.default_message_length();
        int parityLength = ChirpProtocolJNI.default_parity_length();
        float baseFrequency = ChirpProtocolJNI.default_base_frequency();
        float interval = ChirpProtocolJNI.default_interval();
        int fftSize = ChirpProtocolJNI.default_fft_size();
        float frontdoorNoteLength = ChirpProtocolJNI.default_frontdoor_note_length();
        float messageNoteLength = ChirpProtocolJNI.default_message_note_length();
        float envAttack = ChirpProtocolJNI.default_env_attack();
        float envRelease = ChirpProtocolJNI.default_env_release();
        float portamento = ChirpProtocolJNI.default_portamento();
        float frontdoorSilenceLength = ChirpProtocolJNI.default_frontdoor_silence_length();
        // The message silence comes from default_silence_length, the getter without a message
        // prefix. The frontdoor silence has its own getter on the line above.
        float messageSilenceLength = ChirpProtocolJNI.default_silence_length();
        int[] frontdoor = ChirpProtocolJNI.default_frontdoor();
        int frontdoorLength = ChirpProtocolJNI.default_frontdoor_length();

		// These arguments are positional and many neighbouring ones are floats, so the order must
		// match the constructor's parameter list exactly. A swap would still compile and would
		// quietly assign a value to the wrong field.
		return new ChirpProtocol(name, symbolBits, messageLength, parityLength,
				baseFrequency, interval, fftSize, frontdoorNoteLength,
				messageNoteLength, envAttack, envRelease, portamento,
				frontdoorSilenceLength, messageSilenceLength, frontdoor,
				frontdoorLength);

	}
	
	/**
	 * Built the same way as standardProtocol, but every value comes from the us_ native getters
	 * and the name is "ultrasound".
	 */
	public static ChirpProtocol ultrasoundProtocol() {
        String name = "ultrasound";
        int symbolBits = ChirpProtocolJNI.us_symbol_bits();
        int messageLength = ChirpProtocolJNI.us_message_length();
        int parityLength = ChirpProtocolJNI.us_parity_length();
        float baseFrequency = ChirpProtocolJNI.us_base_frequency();
        float interval = ChirpProtocolJNI.us_interval();
        int fftSize = ChirpProtocolJNI.us_fft_size();
        float frontdoorNoteLength = ChirpProtocolJNI.us_frontdoor_note_length();
        float messageNoteLength = ChirpProtocolJNI.us_message_note_length();
        float envAttack = ChirpProtocolJNI.us_env_attack();
        float envRelease = ChirpProtocolJNI.us_env_release();
        float portamento = ChirpProtocolJNI.us_portamento();
        float frontdoorSilenceLength = ChirpProtocolJNI.us_frontdoor_silence_length();
        float messageSilenceLength = ChirpProtocolJNI.us_silence_length();
        int[] frontdoor = ChirpProtocolJNI.us_frontdoor();
        int frontdoorLength = ChirpProtocolJNI.us_frontdoor_length();

		return new ChirpProtocol(name, symbolBits, messageLength, parityLength,
				baseFrequency, interval, fftSize, frontdoorNoteLength,
				messageNoteLength, envAttack, envRelease, portamento,
				frontdoorSilenceLength, messageSilenceLength, frontdoor,
				frontdoorLength);

	}
	
	/**
	 * Stores each argument unchanged. Nothing here checks ranges or whether frontdoorLength
	 * matches the length of the frontdoor array.
	 */
	public ChirpProtocol(String name, int symbolBits, int messageLength,
			int parityLength, float baseFrequency, float interval, int fftSize,
			float frontdoorNoteLength, float messageNoteLength, float envAttack,
			float envRelease, float portamento, float frontdoorSilenceLength,
			float messageSilenceLength, int[] frontdoor, int frontdoorLength) {
        this.name = name;
		this.symbolBits = symbolBits;
		this.messageLength = messageLength;
		this.parityLength = parityLength;
		this.baseFrequency = baseFrequency;
		this.interval = interval;
		this.fftSize = fftSize;
		this.frontdoorNoteLength = frontdoorNoteLength;
		this.messageNoteLength = messageNoteLength;
		this.envAttack = envAttack;
		this.envRelease = envRelease;
		this.portamento = portamento;
		this.frontdoorSilenceLength = frontdoorSilenceLength;
		this.messageSilenceLength = messageSilenceLength;
		this.frontdoor = frontdoor;
		this.frontdoorLength = frontdoorLength;
	}
	
	/**
	 * Thin Java wrapper for JNI.
	 */
    protected void setProtocol() {
        // Sends every field except fftSize, in the native method's positional order: the name
        // first, then the symbol and length counts, then the float frequencies and timings, and
        // last the frontdoor array with its length. ChirpEngine.setProtocol calls this.
        ChirpProtocolJNI.set_protocol(name, symbolBits, messageLength, parityLength, baseFrequency, interval, frontdoorNoteLength, 
        		messageNoteLength, envAttack, envRelease, portamento, frontdoorSilenceLength, messageSilenceLength, 
        		frontdoor, frontdoorLength);
    }
    
	/**
	 * Thin Java wrapper for JNI.
	 */
    protected static void unsetProtocol() {
        // Calls the native unset_protocol with no arguments, which is why this method needs no
        // instance.
        ChirpProtocolJNI.unset_protocol();
    }

    // Public getter and setters.   
    
	/**
	 * Protocol name.
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Protocol name.
	 */
	public void setName(String name) {
		// Like every setter here, this changes only this object. The engine sees the new value
		// only after setProtocol is called again.
		this.name = name;
	}

    /**
     * Number of bits per symbol.
     */
    public int getSymbolBits() {
        return symbolBits;
    }

    /**
     * Number of bits per symbol.
     */
    public void setSymbolBits(int symbolBits) {
        this.symbolBits = symbolBits;
    }

    /**
     * Length of message symbols, excluding parity symbols.
     */
    public int getMessageLength() {
        return messageLength;
    }

    /**
     * Length of message symbols, excluding parity symbols.
     */
    public void setMessageLength(int messageLength) {
        this.messageLength = messageLength;
    }

    /**
     * Length of parity symbols.
     */
    public int getParityLength() {
        return parityLength;
    }

    /**
     * Length of parity symbols.
     */
    public void setParityLength(int parityLength) {
        this.parityLength = parityLength;
    }

    /**
     * Frequency of the lowest symbol.
     */
    public float getBaseFrequency() {
        return baseFrequency;
    }

    /**
     * Frequency of the lowest symbol.
     */
    public void setBaseFrequency(float baseFrequency) {
        this.baseFrequency = baseFrequency;
    }

    /**
     * The difference between symbol frequencies.
     */
    public float getInterval() {
        return interval;
    }

    /**
     * The difference between symbol frequencies.
     */
    public void setInterval(float interval) {
        this.interval = interval;
    }

    /**
     * FFT resolution
     */
    public int getFftSize() {
        return fftSize;
    }

    /**
     * FFT resolution
     */
    public void setFftSize(int fftSize) {
        // Changing this has no effect on the engine, because setProtocol does not forward fftSize.
        this.fftSize = fftSize;
    }

    /**
     * Length of a frontdoor note.
     */
    public float getFrontdoorNoteLength() {
        return frontdoorNoteLength;
    }

    /**
     * Length of a frontdoor note.
     */
    public void setFrontdoorNoteLength(float frontdoorNoteLength) {
        this.frontdoorNoteLength = frontdoorNoteLength;
    }

    /**
     * In setProtocol, the message note length, the envelope attack and the envelope release are
     * passed in that order, right after the frontdoor note length.
     */
    public float getMessageNoteLength() {
        return messageNoteLength;
    }

    public void setMessageNoteLength(float messageNoteLength) {
        this.messageNoteLength = messageNoteLength;
    }

    public float getEnvAttack() {
        return envAttack;
    }

    public void setEnvAttack(float envAttack) {
        this.envAttack = envAttack;
    }

    public float getEnvRelease() {
        return envRelease;
    }

    public void setEnvRelease(float envRelease) {
        this.envRelease = envRelease;
    }

    /**
     * Portamento between tones.
     */
    public float getPortamento() {
        return portamento;
    }

    /**
     * Portamento between tones.
     */
    public void setPortamento(float portamento) {
        this.portamento = portamento;
    }

    /**
     * Duration of silence following a front door.
     */
    public float getFrontdoorSilenceLength() {
        return frontdoorSilenceLength;
    }

    /**
     * Duration of silence following a front door.
     */
    public void setFrontdoorSilenceLength(float frontdoorSilenceLength) {
        this.frontdoorSilenceLength = frontdoorSilenceLength;
    }

    /**
     * The symbols used as preamble for the cue.
     */
    public int[] getFrontdoor() {
        // Returns the stored array itself, so writing into the result changes this protocol.
        return frontdoor;
    }

    /**
     * The symbols used as preamble for the cue.
     */
    public void setFrontdoor(int[] frontdoor) {
        this.frontdoor = frontdoor;
    }

    /**
     * The length of the front door.
     */
    public int getFrontdoorLength() {
        return frontdoorLength;
    }

    /**
     * The length of the front door.
     */
    public void setFrontdoorLength(int frontdoorLength) {
        // Neither resizes nor checks the frontdoor array, so keep this value in step with
        // setFrontdoor.
        this.frontdoorLength = frontdoorLength;
    }

    /**
     * Duration of silence following the message.
     */
    public float getMessageSilenceLength() {
        return messageSilenceLength;
    }

    /**
     * Duration of silence following the message.
     */
    public void setMessageSilenceLength(float messageSilenceLength) {
        this.messageSilenceLength = messageSilenceLength;
    }

}
