package io.chirp.sdk.boundary;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.chirp.chirpengine.ChirpEngine;

/**
 * Real implementation for StatsCollector. Where the values are collected from the device.
 */
public class StatsCollectorReal implements StatsCollector {

    private String deviceMake;
    private String deviceModel;
    private String os;
    private String osVersion;
    private String sdkVersion;
    private int sdkBuildNumber;
    private String engineVersion;
    private int engineBuildNumber;
    private String engineProtocol;
    private String hostApplicationId;
    private float cpuSpeed;
    private long totalMemory;
    private long totalHeap;
    private String chipset;
    private int audioBufferSize;
    private int audioSampleRate;

    /**
     * Every value is read once here and cached, so later changes on the device or engine are not
     * reflected by the getters.
     */
    public StatsCollectorReal(Context context) {
        deviceMake = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        os = "Android";
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = collectSdkVersion();
        // The build number is fixed here and must be kept in step with the version string from
        // collectSdkVersion by hand.
        sdkBuildNumber = 44;
        engineVersion = ChirpEngine.getEngineVersion();
        engineBuildNumber = ChirpEngine.getEngineBuildNumber();
        engineProtocol = collectEngineProtocol();
        hostApplicationId = getHostAppPackageName(context);
        // Not collected yet, so the stored speed is always 0.
        cpuSpeed = collectCpuSpeed();
        // Device memory and heap are captured at construction time and held as bytes, not
        // megabytes.
        totalMemory = collectTotalMemoryBytes(context);
        totalHeap = collectTotalHeapBytes(context);
        chipset = Build.BOARD;
        audioBufferSize = ChirpEngine.BUFFER_SIZE_IN_BYTES;
        // Sample rate is read from a static field, so it is whatever ChirpAudioManager holds at
        // the moment this object is built.
        audioSampleRate = ChirpAudioManager.sampleRate;
    }

    // ----------------
    // Private Methods
    // ----------------

    private static String collectEngineProtocol() {
        return ChirpEngine.getCurrentProtocolName();
    }


    /**
     * Gets the host app's package name.
     * @param context android application context
     * @return The package name
     */
    private String getHostAppPackageName(Context context) {
        // A NameNotFoundException yields an empty string rather than null, so callers get an empty
        // id and never null from this path.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Gets total memory of the device. Takes SDK API level into account as not all methods
     * available on all devices.
     * @param context android application context
     * @return Total device memory in bytes.
     */
    private long collectTotalMemoryBytes(Context context) {
        // Before Jelly Bean this reports 0, so a total memory of 0 means "not available" rather
        // than a real reading.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 0;
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
    }

    /**
     * Gets the amount of available heap to the app.
     * @param context android application context
     * @return Total heap in bytes.
     */
    private long collectTotalHeapBytes(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // memoryClass is in megabytes and 1048576 converts it to bytes, e.g. a class of 256 gives
        // 268435456. The multiply is done in int before widening to long, so a class of 2048 or
        // more would overflow.
        return memoryClass * 1048576;
    }

    /**
     * Gets Chirp SDK version with build type if not release.
     * @return The Chirp SDK version.
     */
    private String collectSdkVersion() {
        String versionName = "2.5.2";
        String buildType = "release";
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(versionName);
        // With buildType fixed at "release" no suffix is added and the result is just "2.5.2"; any
        // other type would give e.g. "2.5.2-debug".
        if (!buildType.equalsIgnoreCase("release")) {
            sBuilder.append("-");
            sBuilder.append(buildType);
        }
        return sBuilder.toString();
    }

    /**
     * Not implemented. Gets CPU speed.
     * @return CPU speed
     */
    private float collectCpuSpeed() {
        return 0;
    }

    @Override
    public String getDeviceMake() {
        return deviceMake;
    }

    @Override
    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public String getOS() {
        return os;
    }

    @Override
    public String getOSVersion() {
        return osVersion;
    }

    @Override
    public String getSDKVersion() {
        return sdkVersion;
    }

    @Override
    public int getSDKBuildNumber() {
        return sdkBuildNumber;
    }

    @Override
    public String getEngineVersion() {
        return engineVersion;
    }

    @Override
    public int getEngineBuildNumber() {
        return engineBuildNumber;
    }

    @Override
    public String getEngineProtocol() {
        return engineProtocol;
    }

    @Override
    public String getHostApplicationId() {
        return hostApplicationId;
    }

    @Override
    public float getCPUSpeed() {
        return cpuSpeed;
    }

    @Override
    public long getTotalMemory() {
        return totalMemory;
    }

    @Override
    public long getTotalHeap() {
        return totalHeap;
    }

    @Override
    public String getChipset() {
        return chipset;
    }

    @Override
    public int getAudioBufferSize() {
        return audioBufferSize;
    }

    @Override
    public int getAudioSampleRate() {
        return audioSampleRate;
    }

}
