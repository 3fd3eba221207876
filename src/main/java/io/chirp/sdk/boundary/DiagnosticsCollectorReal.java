/*
 * Gathers one diagnostics snapshot and turns it into a Diagnostics entity. A populate call fills
 * the decoder fields, either from ChirpEngineDiagnostics or from passed-in values, computes
 * session durations as now minus a start timestamp, then reads device stats from Android system
 * services. getDiagnostics copies into the entity only the fields the stored level allows, each
 * threshold adding a tier on top of the previous ones. The instance holds only the latest values,
 * so each populate call overwrites the previous snapshot.
 */
package io.chirp.sdk.boundary;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;

import io.chirp.chirpengine.ChirpEngineDiagnostics;
import io.chirp.sdk.boundary.database.entity.Diagnostics;

public class DiagnosticsCollectorReal implements DiagnosticsCollector {

    /**
     * Values for Diagnostics Success field
     */
    public static final String CHIRP_DIAGNOSTICS_SUCCESS = "SUCCESS";
    /**
     * After a populate call, success is always one of these two strings; any unsuccessful result
     * from the engine is reported as a decoder failure.
     */
    public static final String CHIRP_DIAGNOSTICS_DECODER_FAILURE = "DECODER_FAILURE";

    /**
     * Values for Diagnostics NetworkType field
     */
    public static final String CHIRP_DIAGNOSTICS_NETWORK_TYPE_WIFI = "wifi";
    /**
     * collectDeviceNetworkType reduces every network state to one of these four strings.
     */
    public static final String CHIRP_DIAGNOSTICS_NETWORK_TYPE_CELLULAR = "cellular";
    public static final String CHIRP_DIAGNOSTICS_NETWORK_TYPE_NONE = "none";
    public static final String CHIRP_DIAGNOSTICS_NETWORK_TYPE_UNKNOWN = "unknown";

    // SDK publishes diagnostic data to Analytics server depending on log level
    // -1 empty/unused
    // 0 errors and warnings captured
    // 10 decoder data captured
    // 20 system data captured
    // 30 timestamp data captured
    // 40 logs captured
    private int diagnosticLevel;

    // 10 level data
    private boolean streamingModeOn;
    /**
     * Holds SUCCESS or DECODER_FAILURE once populated, and null on an instance made with the empty
     * constructor.
     */
    private String  success;
    private int     errorsCorrected;

    // 20 level data
    private float   cpuLoad;
    private long    deviceMemoryAvailable;
    private long    deviceHeapAvailable;
    private String  deviceNetworkType;
    private int     deviceNetworkSpeed;
    private float   deviceAudioHardwareVolume;

    // 30 level data
    private long     engineSessionTime;
    private long     sdkSessionTime;

    // 40 level data
    private String   engineDiagnostics;


    /**
     * Leaves every field at its Java default, including level 0, until a populate call fills them.
     */
    public DiagnosticsCollectorReal() {
    }

    /**
     * Sets every field at once without reading the device; the int session times are widened into
     * the long fields.
     */
    public DiagnosticsCollectorReal(int diagnosticLevel, boolean streamingModeOn, String success, int errorsCorrected
            , float cpuLoad, long deviceMemoryAvailable, long deviceHeapAvailable
            , String deviceNetworkType, int deviceNetworkSpeed
            , int engineSessionTime, int sdkSessionTime, String engineDiagnostics
            , float deviceAudioHardwareVolume) {

        this.diagnosticLevel = diagnosticLevel;
        this.streamingModeOn = streamingModeOn;
        this.success = success;
        this.errorsCorrected = errorsCorrected;

        this.cpuLoad = cpuLoad;
        this.deviceMemoryAvailable = deviceMemoryAvailable;
        this.deviceHeapAvailable = deviceHeapAvailable;
        this.deviceNetworkType = deviceNetworkType;
        this.deviceNetworkSpeed = deviceNetworkSpeed;

        this.engineSessionTime = engineSessionTime;
        this.sdkSessionTime = sdkSessionTime;

        this.engineDiagnostics = engineDiagnostics;

        this.deviceAudioHardwareVolume = deviceAudioHardwareVolume;
    }


    /**
     * Populates the diagnostic data fields from the engine diagnostics and device stats
     * @param context
     * @param chirpEngineDiagnostics
     * @param sdkStartTimeStampMilliS
     * @param streamingModeOn
     */
    @Override
    public void populateHear(Context context, ChirpEngineDiagnostics chirpEngineDiagnostics
            , long sdkStartTimeStampMilliS, boolean streamingModeOn) {

        // Reduces the engine's boolean result to one of the two success strings.
        if (chirpEngineDiagnostics.isSuccess()) {
            success = CHIRP_DIAGNOSTICS_SUCCESS;
        } else {
            success = CHIRP_DIAGNOSTICS_DECODER_FAILURE;
        }
        // The level comes from the engine diagnostics, so the engine decides how much
        // getDiagnostics later includes.
        diagnosticLevel = chirpEngineDiagnostics.getDiagnosticLevel();
        this.streamingModeOn = streamingModeOn;
        errorsCorrected = chirpEngineDiagnostics.getErrorsCorrected();
        engineDiagnostics = chirpEngineDiagnostics.getEngineDiagnostics();

        // populate times
        sdkSessionTime = determineSessionTime(sdkStartTimeStampMilliS);
        // Each duration reads the clock in its own call, so each is the milliseconds elapsed up to
        // that moment.
        engineSessionTime = determineSessionTime(chirpEngineDiagnostics.getStartTimeStampMilliS());

        // Device stats are read last and collected whatever the level; getDiagnostics later
        // decides which of them go into the entity.
        populateStats(context);
    }

    /**
     * Same steps as populateHear, except errorsCorrected and engineDiagnostics, which a say has none
     * of, go back to 0 and null.
     */
    @Override
    public void populateSay(Context context, int diagnosticLevel, boolean success, long sdkStartTimeStampMilliS, long engineStartTimeStampMilliS, boolean streamingModeOn) {
        this.diagnosticLevel = diagnosticLevel;
        this.streamingModeOn = streamingModeOn;
        errorsCorrected = 0;
        engineDiagnostics = null;
        if (success) {
            this.success = CHIRP_DIAGNOSTICS_SUCCESS;
        } else {
            this.success = CHIRP_DIAGNOSTICS_DECODER_FAILURE;
        }

        // populate times
        sdkSessionTime = determineSessionTime(sdkStartTimeStampMilliS);
        engineSessionTime = determineSessionTime(engineStartTimeStampMilliS);

        populateStats(context);
    }

    /**
     * Public so device stats can be refreshed without recomputing decoder fields or times; the
     * Context must reach the activity, connectivity and audio services.
     */
    public void populateStats(Context context) {
        cpuLoad = collectCPULoad();
        deviceHeapAvailable = collectDeviceHeapAvailableBytes();
        deviceMemoryAvailable =  collectDeviceMemoryAvailableBytes(context);
        deviceNetworkType = collectDeviceNetworkType(context);
        deviceNetworkSpeed = collectDeviceNetworkSpeed();
        deviceAudioHardwareVolume = collectHardwareVolumeLevel(context);
    }

    private int collectCPULoad() {
        return -1;
    }

    private long collectDeviceHeapAvailableBytes() {
        // Reports the free part of the native heap.
        return Debug.getNativeHeapFreeSize();
    }

    private long collectDeviceMemoryAvailableBytes(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass gives the per-app heap limit in megabytes; for 256 the result is 256 *
        // 1048576 = 268435456 bytes.
        int memoryClassInMb = activityManager.getMemoryClass();
        return memoryClassInMb * 1048576;
    }

    private String collectDeviceNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        String type;

        // A missing active network and one that exists but is not connected are both reported as
        // none.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            type = CHIRP_DIAGNOSTICS_NETWORK_TYPE_NONE;
        } else {
            switch (activeNetwork.getType()) {
                // Mobile and its dial-up variant count as cellular, WiMAX is grouped with wifi,
                // and any other type, such as ethernet, becomes unknown.
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    type = CHIRP_DIAGNOSTICS_NETWORK_TYPE_CELLULAR;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    type = CHIRP_DIAGNOSTICS_NETWORK_TYPE_WIFI;
                    break;
                default:
                    type = CHIRP_DIAGNOSTICS_NETWORK_TYPE_UNKNOWN;
                    break;
            }
        }

        return type;
    }

    private int collectDeviceNetworkSpeed() {

        return -1;
    }

    private float collectHardwareVolumeLevel(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A 0 to 1 fraction of the music stream's maximum; level 7 of 15 gives 7 / 15 ≈ 0.467. The
        // float casts matter because int division would give 0 for anything below maximum.
        return (float)volumeLevel / (float)maxVolume;
    }

    @Override
    public int getDiagnosticLevel() {
        return diagnosticLevel;
    }

    @Override
    public String getSuccess() {
        return success;
    }

    @Override
    public int getErrorsCorrected() {
        return errorsCorrected;
    }

    @Override
    public float getCpuLoad() {
        return cpuLoad;
    }

    @Override
    public long getDeviceMemoryAvailable() {
        return deviceMemoryAvailable;
    }

    @Override
    public long getDeviceHeapAvailable() {
        return deviceHeapAvailable;
    }

    @Override
    public String getDeviceNetworkType() {
        return deviceNetworkType;
    }

    @Override
    public int getDeviceNetworkSpeed() {
        return deviceNetworkSpeed;
    }

    @Override
    public long getEngineSessionTime() {
        return engineSessionTime;
    }

    @Override
    public long getSdkSessionTime() {
        return sdkSessionTime;
    }

    @Override
    public String getEngineDiagnostics() {
        return engineDiagnostics;
    }

    @Override
    public float getDeviceAudioHardwareVolume() {
        return deviceAudioHardwareVolume;
    }

    @Override
    public Diagnostics getDiagnostics() {

        // The log level is always set; other fields stay at the entity's defaults unless the level
        // reaches their tier.
        Diagnostics diagnostics = new Diagnostics();
        diagnostics.setLogLevel(diagnosticLevel);

        // Thresholds are cumulative: level 20 includes success, errorsCorrected, streaming mode
        // and the device stats, but not the times or engine diagnostics; level 0 or -1 includes
        // only the level itself.
        if (diagnosticLevel >= 10) {
            diagnostics.setSuccess(success);
            diagnostics.setErrorsCorrected(errorsCorrected);
            diagnostics.setStreamingModeOn(streamingModeOn);
        }
        if (diagnosticLevel >= 20) {
            diagnostics.setCpuLoad(cpuLoad);
            diagnostics.setDeviceMemoryAvailable(deviceMemoryAvailable);
            diagnostics.setDeviceHeapAvailable(deviceHeapAvailable);
            diagnostics.setDeviceNetworkType(deviceNetworkType);
            diagnostics.setDeviceNetworkSpeed(deviceNetworkSpeed);
            diagnostics.setDeviceAudioHardwareVolume(deviceAudioHardwareVolume);
        }
        if (diagnosticLevel >= 30) {
            diagnostics.setEngineSessionTime(engineSessionTime);
            diagnostics.setSdkSessionTime(sdkSessionTime);
        }
        if (diagnosticLevel >= 40) {
            diagnostics.setEngineDiagnostic(engineDiagnostics);
        }
        return diagnostics;
    }

    /**
     * Elapsed milliseconds from startTimeMS to now; a start at 1000 with the clock at 4500 gives
     * 3500, and a start in the future gives a negative value.
     */
    public long determineSessionTime(long startTimeMS) {
        return System.currentTimeMillis() - startTimeMS;
    }

}
