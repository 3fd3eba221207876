/*
 * Defines a collector that builds one diagnostics record, either after listening (populateHear,
 * from engine diagnostics) or after sending (populateSay, from explicit values). Getters expose
 * the collected values, and getDiagnostics packs them into a Diagnostics entity filtered by
 * diagnostic level.
 */
package io.chirp.sdk.boundary;

import android.content.Context;

import io.chirp.chirpengine.ChirpEngineDiagnostics;
import io.chirp.sdk.boundary.database.entity.Diagnostics;

/**
 * Used to collect metrics to push to analytics server depending on
 * the log level
 */
public interface DiagnosticsCollector {

    /**
     * Inits the data values in the diagnostic collector
     * The values are then pushed to the analytics server
     * @param context
     * @param chirpEngineDiagnostics
     * @param sdkStartTimeStampMilliS
     * @param streamingModeOn
     */
    void populateHear(Context context, ChirpEngineDiagnostics chirpEngineDiagnostics,
                  long sdkStartTimeStampMilliS, boolean streamingModeOn);


    /**
     * Counterpart of populateHear for sending: the level and success flag are passed in directly
     * instead of read from engine diagnostics.
     */
    void populateSay(Context context, int diagnosticLevel, boolean success, long sdkStartTimeStampMilliS, long engineStartTimeStampMilliS,  boolean streamingModeOn);

    /**
     * Each getter returns whatever the last populate call stored.
     */
    int getDiagnosticLevel();
    String getSuccess();
    int getErrorsCorrected();
    float getCpuLoad();
    long getDeviceMemoryAvailable();
    long getDeviceHeapAvailable();
    String getDeviceNetworkType();
    int getDeviceNetworkSpeed();
    long getEngineSessionTime();
    long getSdkSessionTime();
    String getEngineDiagnostics();
    float getDeviceAudioHardwareVolume();
    Diagnostics getDiagnostics();
}
