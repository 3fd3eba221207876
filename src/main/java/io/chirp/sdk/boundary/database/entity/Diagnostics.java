/*
 * An ORMLite entity for one row of the "diagnostic" table. The helper creates that table and
 * extends it through a raw ALTER statement. Numeric fields use -1 to mean no value was recorded,
 * both in the column defaults and in the no-argument constructor, while the String fields may be
 * null. Setters store values as given, except streamingModeOn, which maps a boolean to 1 or 0. The
 * ...Seconds getters divide the stored session times by 1000.
 */
package io.chirp.sdk.boundary.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This name is repeated in the helper's ALTER TABLE statement, so both must change together.
 */
@DatabaseTable(tableName = "diagnostic")
public class Diagnostics {

    /**
     * The database assigns the id on insert, and the field holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Three states: -1 means unknown, 1 is on and 0 is off. Only the constructors can store -1,
     * because the setter takes a boolean.
     */
    @DatabaseField(defaultValue = "-1")
    private int streamingModeOn;
    @DatabaseField(defaultValue = "-1")
    private int errorsCorrected;
    /**
     * Stored as free text rather than a boolean, and left null when not recorded.
     */
    @DatabaseField(canBeNull = true)
    private String success;
    @DatabaseField(defaultValue = "-1")
    private float cpuLoad;
    @DatabaseField(defaultValue = "-1")
    private long deviceMemoryAvailable;
    @DatabaseField(defaultValue = "-1")
    private long deviceHeapAvailable;
    @DatabaseField(canBeNull = true)
    private String deviceNetworkType;
    @DatabaseField(defaultValue = "-1")
    private int deviceNetworkSpeed;
    @DatabaseField(defaultValue = "-1")
    private long engineSessionTime;
    @DatabaseField(defaultValue = "-1")
    private long sdkSessionTime;
    @DatabaseField(defaultValue = "-1")
    private int logLevel;
    @DatabaseField(canBeNull = true)
    private String engineDiagnostic;
    @DatabaseField(defaultValue = "-1")
    private float deviceAudioHardwareVolume;
    @DatabaseField(defaultValue = "-1")
    private float deviceAudioSoftwareVolume;

    /**
     * ORMLite needs a no-argument constructor to build instances from query rows. The -1 values
     * here match the column defaults, so new objects and stored rows agree on "unset". The id and
     * the three String fields keep their Java defaults of 0 and null.
     */
    public Diagnostics() {
        super();
        this.streamingModeOn = -1;
        this.errorsCorrected = -1;
        this.cpuLoad = -1;
        this.deviceAudioHardwareVolume = -1;
        this.deviceAudioSoftwareVolume = -1;
        this.deviceMemoryAvailable = -1;
        this.deviceHeapAvailable = -1;
        this.deviceNetworkSpeed = -1;
        this.engineSessionTime = -1;
        this.sdkSessionTime = -1;
        this.logLevel = -1;
    }

    /**
     * The memory and heap parameters are ints that get widened into the long fields. Values
     * outside the int range can only be set through the setters.
     */
    public Diagnostics(long id, int streamingModeOn, int errorsCorrected, String success, float cpuLoad,
                       int deviceMemoryAvailable, int deviceHeapAvailable, String deviceNetworkType,
                       int deviceNetworkSpeed, long engineSessionTime, long sdkSessionTime,
                       float deviceAudioHardwareVolume, float deviceAudioSoftwareVolume,
                       int logLevel, String engineDiagnostic) {
        super();
        this.id = id;
        this.streamingModeOn = streamingModeOn;
        this.errorsCorrected = errorsCorrected;
        this.success = success;
        this.cpuLoad = cpuLoad;
        this.deviceMemoryAvailable = deviceMemoryAvailable;
        this.deviceHeapAvailable = deviceHeapAvailable;
        this.deviceNetworkType = deviceNetworkType;
        this.deviceNetworkSpeed = deviceNetworkSpeed;
        this.engineSessionTime = engineSessionTime;
        this.sdkSessionTime = sdkSessionTime;
        this.deviceAudioHardwareVolume = deviceAudioHardwareVolume;
        this.deviceAudioSoftwareVolume = deviceAudioSoftwareVolume;
        this.logLevel = logLevel;
        this.engineDiagnostic = engineDiagnostic;
    }

    // ---------------------------
    // Entity Bean stuff
    // ---------------------------

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getErrorsCorrected() {
        return errorsCorrected;
    }

    public void setErrorsCorrected(int errorsCorrected) {
        this.errorsCorrected = errorsCorrected;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public float getCpuLoad() {
        return cpuLoad;
    }

    public void setCpuLoad(float cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    public long getDeviceMemoryAvailable() {
        return deviceMemoryAvailable;
    }

    public void setDeviceMemoryAvailable(long deviceMemoryAvailable) {
        this.deviceMemoryAvailable = deviceMemoryAvailable;
    }

    public long getDeviceHeapAvailable() {
        return deviceHeapAvailable;
    }

    public void setDeviceHeapAvailable(long deviceHeapAvailable) {
        this.deviceHeapAvailable = deviceHeapAvailable;
    }

    public String getDeviceNetworkType() {
        return deviceNetworkType;
    }

    public void setDeviceNetworkType(String deviceNetworkType) {
        this.deviceNetworkType = deviceNetworkType;
    }

    public int getDeviceNetworkSpeed() {
        return deviceNetworkSpeed;
    }

    public void setDeviceNetworkSpeed(int deviceNetworkSpeed) {
        this.deviceNetworkSpeed = deviceNetworkSpeed;
    }

    public long getEngineSessionTime() {
        return engineSessionTime;
    }

    public float getEngineSessionTimeSeconds() {
        // Float division, so a stored 2500 gives 2.5, and the unset value -1 gives -0.001 rather
        // than -1.
        return engineSessionTime / 1000f;
    }

    public void setEngineSessionTime(long engineSessionTime) {
        this.engineSessionTime = engineSessionTime;
    }

    public long getSdkSessionTime() {
        return sdkSessionTime;
    }

    public float getSdkSessionTimeSeconds() {
        // Same conversion as getEngineSessionTimeSeconds, so a stored 1500 gives 1.5.
        return sdkSessionTime / 1000f;
    }

    public void setSdkSessionTime(long sdkSessionTime) {
        this.sdkSessionTime = sdkSessionTime;
    }

    public String getEngineDiagnostic() {
        return engineDiagnostic;
    }

    public void setEngineDiagnostic(String engineDiagnostic) {
        this.engineDiagnostic = engineDiagnostic;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public float getDeviceAudioHardwareVolume() {
        return deviceAudioHardwareVolume;
    }

    public void setDeviceAudioHardwareVolume(float deviceAudioHardwareVolume) {
        this.deviceAudioHardwareVolume = deviceAudioHardwareVolume;
    }

    public float getDeviceAudioSoftwareVolume() {
        return deviceAudioSoftwareVolume;
    }

    public void setDeviceAudioSoftwareVolume(float deviceAudioSoftwareVolume) {
        this.deviceAudioSoftwareVolume = deviceAudioSoftwareVolume;
    }

    public int getStreamingModeOn() {
        return streamingModeOn;
    }

    public void setStreamingModeOn(boolean streamingModeOn) {
        // true is stored as 1 and false as 0, which is why getStreamingModeOn returns an int and
        // can still report -1 for rows where the value was never set.
        this.streamingModeOn = streamingModeOn ? 1 : 0;
    }
}
