/*
 * Declares the native engine entry points that ChirpEngine and ChirpEngineHelpers wrap, and loads
 * the native library when the class is first initialized. Calling any of these static natives
 * initializes the class first, so the load runs before the first native call, including the
 * engine_buffer_size calls made by ChirpEngine's static fields.
 */
package io.chirp.chirpengine;

import io.chirp.logs.LogManager;

/**
 * The low level interface to the Chirp JNI layer.
 * @see io.chirp.chirpengine
 *
 */
class ChirpEngineJNI
{
    // Expose native methods for playing Chirps, etc.
    public static final native void engine_start( String key);
    public static final native void engine_stop();
    public static final native void process_buffer_in_shorts(short[] buffer_in, int n_elem);
    public static final native void process_buffer_out_shorts(short[] buffer_out, int n_elem);
    public static final native String engine_version();
    public static final native int engine_build_number();
    public static final native int engine_buffer_size();
    public static final native int engine_state();
    public static final native void enable_listen_to_self( boolean enable );
    public static final native void enable_playthrough( boolean enable );
    public static final native boolean is_valid_shortcode(String elem);
    public static final native int is_valid_identifier(String elem_str);
    public static final native int is_valid_array(int[] elems);
    public static final native String get_random_shortcode();
    public static final native int[] get_random_array(int elem_count);
    public static final native void set_diagnostic_level( int diagnostic_level );
    public static final native String get_current_protocol_name();
    
    static
    {
    	// A load failure is only logged, so class initialization still completes, but the natives
    	// stay unbound and any later call to one throws UnsatisfiedLinkError.
    	try {
            // Load .so library.
    		LogManager.writeLogCat( "ChirpEngineJNI loadLibrary - 0");
        	System.loadLibrary("chirpandroid");
        	LogManager.writeLogCat( "ChirpEngineJNI loadLibrary - 1");
    	} catch (UnsatisfiedLinkError e) {
    		LogManager.writeLogCat( "ChirpEngineJNI loadLibrary - exception "+e.getMessage());
    	}
    }
}
