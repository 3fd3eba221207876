package io.chirp.sdk.analytics;

import com.google.gson.JsonObject;

import io.chirp.sdk.boundary.StatsCollector;

/**
 * Builds the device, OS, SDK and engine metadata that is the same for every entry in an upload
 * batch.
 */
public class StaticAnalyticsPayloadBuilder {

    private StatsCollector statsCollector;

    public StaticAnalyticsPayloadBuilder(StatsCollector statsCollector) {
        this.statsCollector = statsCollector;
    }

    /**
     * Create a Json object which represents the static meta analytics data
     * This meta data will be used by batch upload to add to both hear and say JSON payloads
     * @return a Json object with the device, OS, SDK, engine and host application meta data
     */
    public JsonObject createStaticMetaJson() {

        JsonObject metaJson = new JsonObject();

        metaJson.addProperty("device_make", statsCollector.getDeviceMake());
        metaJson.addProperty("device_model", statsCollector.getDeviceModel());
        metaJson.addProperty("os", statsCollector.getOS());
        metaJson.addProperty("os_version", statsCollector.getOSVersion());
        metaJson.addProperty("sdk_version", statsCollector.getSDKVersion());
        metaJson.addProperty("sdk_build_number", statsCollector.getSDKBuildNumber());
        metaJson.addProperty("engine_version", statsCollector.getEngineVersion());
        metaJson.addProperty("engine_build_number", statsCollector.getEngineBuildNumber());
        metaJson.addProperty("engine_protocol", statsCollector.getEngineProtocol());
        metaJson.addProperty("host_application_id", statsCollector.getHostApplicationId());

        return metaJson;
    }

    /**
     * Create the static diagnostic Json element from the stats collector
     *
     * @param diagnosticLevel The log level, this is required to know what diagnostic info to add to the JSON payload
     * @return the Json object representing the diagnostics, or null when the level is 0
     */
    public JsonObject createStaticDiagnosticJson(int diagnosticLevel) {

        // Level 0 means no static diagnostics at all, and callers must handle the null that is
        // returned.
        if(diagnosticLevel == 0) {
            return null;
        }

        // Levels from 1 to 19 get an empty object, not null, because the only fields added start
        // at level 20.
        JsonObject diagnosticsJson = new JsonObject();

        // Totals and hardware details are sent from level 20 up, matching the level-20 per-action
        // fields in AnalyticsPayloadBuilder.
        if (diagnosticLevel >= 20) {

            diagnosticsJson.addProperty("device_memory_total", statsCollector.getTotalMemory());
            diagnosticsJson.addProperty("device_heap_total", statsCollector.getTotalHeap());
            diagnosticsJson.addProperty("device_chipset", statsCollector.getChipset());
            diagnosticsJson.addProperty("device_audio_buffer_size", statsCollector.getAudioBufferSize());
            diagnosticsJson.addProperty("device_audio_sample_rate", statsCollector.getAudioSampleRate());
        }

        return diagnosticsJson;
    }
}
