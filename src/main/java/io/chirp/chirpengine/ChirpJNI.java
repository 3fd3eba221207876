package io.chirp.chirpengine;

/**
 * Class containing native methods and wrappers for Chirps data type.
 * @see io.chirp.chirpengine.ChirpT
 *
 */
class ChirpJNI
{
    /**
     * Constructs the object, allocates memory for internal data structure.
     * @return pointer to allocated memory.
     */
    public static native long new_chirp();
    
    /**
     * Deconstructs the object, releases allocated memory.
     * @param chirp_t_ptr - pointer that new_chirp returned.
     */
    public static native void delete_chirp(long chirp_t_ptr);

    /**
     * Generates a random Chirp into the allocated memory block.
     * @param chirp_t_ptr - pointer to allocated memory.
     */
    public static native void generate_random_chirp(long chirp_t_ptr);

    /**
     * Encodes a chirp with a string.
     * Message is not sent until play_chirp is called.
     * @param chirp_t_ptr Pointer to a previously allocated ChirpT object.
     * @param str The string to encode.
     */
    public static native void encode_string(long chirp_t_ptr, String str);
    
    /**
     * Encodes a chirp with an array of App defined values.
     * Message is not sent until play_chirp is called.
     * @param chirp_t_ptr Pointer to a previously allocated ChirpT object.
     * @param array The integer array to encode.
     */
    public static native void encode_array(long chirp_t_ptr, int[] array);

    /**
     * Decodes a string into an internal array.
     * @param chirp_t_ptr Pointer to a previously allocated ChirpT object.
     * @param encoded The encoded string.
     */
    public static native void decode_string(long chirp_t_ptr, String encoded);
    
    /**
     * Accesses the constructed identifier string.
     * @param chirp_t_ptr Pointer to a previously allocated ChirpT object.
     * @return Constructed identifier string.
     */
    public static native String get_identifier(long chirp_t_ptr);

    /**
     * Accesses the array representation of the message.
     * @param  chirp_t_ptr Pointer to a previously allocated ChirpT object.
     * @return Message as an array of ints.
     */
    public static native int[] get_message(long chirp_t_ptr);

    /**
     * Plays a Chirp through the Chirp engine.
     * @param chirp_t_ptr - Pointer to ChirpT object.
     */
    public static native void play_chirp(long chirp_t_ptr);

    /**
     * Chirp duration in seconds.
     */
    public static native float get_chirp_duration();
    
    /** 
     * Reports result of the decoding process.
     * @param chirp_t_ptr - Pointer to ChirpT object.
     * @return set true if a Chirp was successfully decoded from a string or cue, false otherwise.
     */
    public static native boolean get_decode_success(long chirp_t_ptr);
}
