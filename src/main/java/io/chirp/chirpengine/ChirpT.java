package io.chirp.chirpengine;

/**
 * Data type for an audio cue
 */
public class ChirpT 
{
    /**
     * Zero is treated as no cue by ChirpEngine.onChirpReceived.
     */
    private long chirp_t_ptr; // Pointer to internal memory on native heap.

    // Creates a Chirp with random content.
    public static ChirpT generateRandom()
    {
        // Allocates native memory first, then fills it with random content.
        ChirpT chirp_t = new ChirpT();
        ChirpJNI.generate_random_chirp( chirp_t.chirp_t_ptr );
        return chirp_t;
    }

    /**
     * Initialises the internal Chirp data.
     */
    public ChirpT()
    {
    	// Allocates a new native cue; nothing in this class ever frees it.
    	chirp_t_ptr = ChirpJNI.new_chirp();
    }
    
    /**
     * Wraps an existing pointer as is, with no allocation or check.
     */
    public ChirpT( long ptr)
    {
    	chirp_t_ptr = ptr;
    }
    
    /**
     * Accesses the address of the native audio cue on the heap.
     * @return
     */
    public long getPtr()
    {
    	return chirp_t_ptr;
    }
    
    /**
     * Encodes a string to the audio cue.
     * @param identifier The string to encode.
     */
    public void encode(String identifier)
    {
        ChirpJNI.encode_string( chirp_t_ptr, identifier);
    }
    
    /**
     * Encodes an array of symbols to the audio cue.
     * @param array The array of symbols.
     */
    public void encodeArray( int[] array)
    {
        ChirpJNI.encode_array( chirp_t_ptr, array);
    }
    
    /**
     * Decodes a string into an audio cue when no audio is required, eg during testing.
     * @param encoded String to be decoded.
     */
    public void decode( String encoded)
    {
    	ChirpJNI.decode_string( chirp_t_ptr, encoded);
    }
   
    /**
     * Accesses the internal identifier string for the Chirp.
     * @return identifier string for the Chirp.
     */
    public String getIdentifier()
    {
        return ChirpJNI.get_identifier( chirp_t_ptr );
    }
    
    /**
     * Accesses the internal message as an array of symbols for the Chirp.
     * @return symbolic array of the audio cue.
     */
    public int[] getMessage()
    {
        return ChirpJNI.get_message( chirp_t_ptr );
    }
    
    /**
     * Helper function to get Chirp duration in seconds; the returned value may be used in a sleep call.
     * @return duration in seconds as a float.
     */
    public float getChirpDurationSeconds()
    {
    	// Takes no pointer, so the duration does not depend on this particular cue.
    	return ChirpJNI.get_chirp_duration();
    }
    
    /**
     * Helper function to get Chirp duration in milli seconds; the returned value may be used in a sleep call.
     * @return duration in milli seconds as a long.
     */
    public long getChirpDurationMillis()
    {
        // Truncates toward zero; for example 1.2345 seconds becomes 1234 ms.
        return (long)(ChirpJNI.get_chirp_duration()*1000);
    }

    /**
     * Reports the result of decoding.
     * @return true if a Chirp was successfully decoded from a string or cue, false otherwise.
     */
    public boolean getDecodeSuccess()
    {
        return ChirpJNI.get_decode_success( chirp_t_ptr );
    }

    /*
     * Helpers, mostly typical of a value object.
     */
    
    @Override
    public String toString()
    {
        return getIdentifier();
    }

    @Override
    public boolean equals( Object obj)
    {
        if( this == obj) return true;
        
        if( obj == null || getClass() != obj.getClass()) return false;
        
        ChirpT chirpT = (ChirpT) obj;
        
        // Equality compares native identifiers; a cue without one equals only itself.
        return this.getIdentifier() != null && this.getIdentifier().equals( chirpT.getIdentifier() );
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the identifier, as equals compares it, whatever the pointers.
        return java.util.Objects.hashCode( getIdentifier() );
    }
}
