package io.chirp.sdk.boundary;

/**
 * Used to collect metrics from the device and SDK. It abstracts away the work required to collect these details.
 *
 */

public interface StatsCollector {

    /**
     * @return device make e.g. HUAWEI
     */
    String getDeviceMake();

    /**
     * @return device model e.g. VTR-L09
     */
    String getDeviceModel();

    /**
     * @return operating system e.g. Android
     */
    String getOS();

    /**
     * @return full Android version e.g. 8.0.0
     */
    String getOSVersion();

    /**
     * @return SDK version e.g. v1.5.2
     */
    String getSDKVersion();

    /**
     * @return SDK build number e.g. 332
     */
    int getSDKBuildNumber();

    /**
     * @return Engine version e.g. v2.0.6
     */
    String getEngineVersion();

    /**
     * @return Engine build number e.g. 456
     */
    int getEngineBuildNumber();

    /**
     * @return Protocol in use e.g. High
     */
    String getEngineProtocol();

    /**
     * @return The Android package name e.g. com.example.chirpphapp
     */
    String getHostApplicationId();

    /**
     * @return The number of cycles per second e.g. 2342.325
     */
    float getCPUSpeed();

    /**
     * @return Total device memory e.g. 2273020
     */
    long getTotalMemory();

    /**
     * @return Total device heap e.g. 545458811
     */
    long getTotalHeap();

    /**
     * @return The device chipset e.g. samsungexynos7885
     */
    String getChipset();

    /**
     * @return A number representing a suitable audio buffer size for the device
     */
    int getAudioBufferSize();

    /**
     * @return A number representing a suitable audio sample rate for the device
     */
    int getAudioSampleRate();
}
