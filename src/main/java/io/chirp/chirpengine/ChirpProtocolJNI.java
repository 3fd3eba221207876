/*
 * Declares the native calls that ChirpProtocol uses: one installs a full parameter set, one
 * removes it, and two parallel getter families report the built-in standard (default_) and
 * ultrasound (us_) values. This class loads no library of its own. Its natives bind only after the
 * library has been loaded, which ChirpEngineJNI's static block does.
 */
package io.chirp.chirpengine;

/**
 * Allows native setting of protocol.
 * @see io.chirp.chirpengine
 *
 */
class ChirpProtocolJNI
{
    /**
     * Every argument is positional, and ChirpProtocol.setProtocol must pass them in exactly this
     * order. Unlike the getter families, this method takes no FFT size.
     */
    public static final native void set_protocol(String name,
	                           int SymbolBits,
	                           int MessageLength,
	                           int ParityLength,
	                           float BaseFrequency,
	                           float Interval,
	                           float FrontdoorNoteLength,
	                           float MessageNoteLength,
	                           float EnvAttack,
	                           float EnvRelease,
	                           float Portamento,
	                           float FrontdoorSilenceLength,
	                           float MessageSilenceLength,
	                           int[] Frontdoor,
	                           int FrontdoorLength
	);
    public static final native void unset_protocol();
    
    /**
     * Each default_ getter has a us_ getter with the same suffix below it, and the two families
     * list the same fifteen values in the same order.
     */
    public static final native int default_symbol_bits();
	public static final native int default_message_length();
	public static final native int default_parity_length();
	public static final native float default_base_frequency();
	public static final native float default_interval();
	public static final native int default_fft_size();
	public static final native float default_frontdoor_note_length();
	public static final native float default_message_note_length();
	public static final native float default_env_attack();
	public static final native float default_env_release();
	public static final native float default_portamento();
	/**
	 * Supplies the message silence, which ChirpProtocol stores as messageSilenceLength. Its
	 * frontdoor counterpart is the getter that follows.
	 */
	public static final native float default_silence_length();
	public static final native float default_frontdoor_silence_length();
	public static final native int[] default_frontdoor();
	public static final native int default_frontdoor_length();

    public static final native int us_symbol_bits();
	public static final native int us_message_length();
	public static final native int us_parity_length();
	public static final native float us_base_frequency();
	public static final native float us_interval();
	public static final native int us_fft_size();
	public static final native float us_frontdoor_note_length();
	public static final native float us_message_note_length();
	public static final native float us_env_attack();
	public static final native float us_env_release();
	public static final native float us_portamento();
	public static final native float us_silence_length();
	public static final native float us_frontdoor_silence_length();
	public static final native int[] us_frontdoor();
	public static final native int us_frontdoor_length();
}
