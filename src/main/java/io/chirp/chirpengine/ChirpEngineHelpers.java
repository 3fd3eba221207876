package io.chirp.chirpengine;

/**
 * Helpers for the engine layer.
 */
public class ChirpEngineHelpers {

	/** Checks if a short code is valid */
	public static boolean is_valid_shortcode(String short_code) {
		// All checks run in native code; the Java side adds no validation.
		return ChirpEngineJNI.is_valid_shortcode(short_code);
	}
	
	/** Checks if a chirp array is valid */
	public static int is_valid_array(int[] chirp_array) {
		// Returns an int result code from native rather than a boolean.
		return ChirpEngineJNI.is_valid_array(chirp_array);
	}
	
	/** Checks if a chirp identifier is valid */
	public static int is_valid_identifier(String chirp_identifier) {
		return ChirpEngineJNI.is_valid_identifier(chirp_identifier);
	}
	
	/** Generates a random short code */
	public static String get_random_shortcode() {
		return ChirpEngineJNI.get_random_shortcode();
	}
	
	/** Generates an array of random symbols from the Chirp alphabet, of length elem_count */
	public static int[] get_random_array(int elem_count) {
		// elem_count is passed to native as is, with no range check here.
		return ChirpEngineJNI.get_random_array(elem_count) ;
	}

}
