package io.chirp.sdk.model;

/**
 * <p>
 * The supported protocol names.
 * </p>
 */
public enum ChirpProtocolName {
    
    /**
     * The Chirp standard protocol.
     */
    ChirpProtocolNameStandard,

    /**
     * The ultrasonic protocol.
     */
    ChirpProtocolNameUltrasonic

}
