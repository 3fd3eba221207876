package io.chirp.sdk.analytics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.chirp.sdk.boundary.database.entity.Diagnostics;
import io.chirp.sdk.boundary.database.entity.Hear;
import io.chirp.sdk.boundary.database.entity.Say;
import io.chirp.sdk.helpers.DateTimeHelper;

import java.util.List;

/**
 * Builds the per-action JSON entries; the static meta and static diagnostics come from
 * StaticAnalyticsPayloadBuilder.
 */
public class AnalyticsPayloadBuilder {

    public AnalyticsPayloadBuilder() {

    }

    /**
     * Take a list of Hear entities and turn them into a Json array, ready for POSTing
     *
     * @return a Json array with all Hear entities, without static meta and static diagnostics
     * @param hears The list of Hear entities to upload and turn into Json
     */
    public JsonArray createJsonPayloadHears(List<Hear> hears) {

        JsonArray hearsJson = new JsonArray();

        for(Hear hear: hears) {

            JsonObject hearJson = createHearJson(hear);
            hearsJson.add(hearJson);
        }

        return hearsJson;
    }

    /**
     * Take a Hear projection and put all related data into a Json element
     * Note that static meta and diagnostics are done separately in calling method
     *
     * @return a Json object with all Hear entity data, without static meta and static diagnostics
     * @param hear The Hear entity to turn into Json
     */
    public JsonObject createHearJson(Hear hear) {

        Diagnostics diagnostics = hear.getDiagnostics();

        JsonObject diagnosticsJson = createDiagnosticJson(diagnostics);
        JsonObject hearJson = new JsonObject();

        // The stored identifier is sent as "shortcode"; for a failed hear it is the empty string.
        hearJson.addProperty("shortcode", hear.getIdentifier());

        // The millisecond timestamp from record time is sent as ISO 8601 text.
        String datetime = DateTimeHelper.convertToIso8601(hear.getTimestamp());

        hearJson.addProperty("created_at", datetime);
        hearJson.addProperty("operation", "hear");

        hearJson.addProperty("uuid", hear.getUuid());

        // The "diagnostics" key is left out entirely when there are no diagnostics or the level is
        // below 10.
        if(diagnosticsJson != null) {
            hearJson.add("diagnostics", diagnosticsJson);
        }

        return hearJson;
    }

    /**
     * Take a list of Say entities and turn them into a Json array, ready for POSTing
     *
     * @return a Json array with all Say entities, without static meta and static diagnostics
     * @param says The list of Say entities to upload and turn into Json
     */
    public JsonArray createJsonPayloadSays(List<Say> says) {

        JsonArray saysJson = new JsonArray();

        for(Say say: says) {

            JsonObject sayJson = createSayJson(say);
            saysJson.add(sayJson);
        }

        return saysJson;
    }

    /**
     * Take a Say projection and put all related data into a Json element
     * Note that static meta and diagnostics are done separately in calling method
     *
     * @return a Json object with all Say entity data, without static meta and static diagnostics
     * @param say The Say entity to turn into Json
     */
    public JsonObject createSayJson(Say say) {

        Diagnostics diagnostics = say.getDiagnostics();

        JsonObject diagnosticsJson = createDiagnosticJson(diagnostics);
        JsonObject sayJson = new JsonObject();

        sayJson.addProperty("shortcode", say.getIdentifier());

        String datetime = DateTimeHelper.convertToIso8601(say.getTimestamp());

        sayJson.addProperty("created_at", datetime);
        sayJson.addProperty("operation", "say");

        sayJson.addProperty("uuid", say.getUuid());

        if(diagnosticsJson != null) {
            sayJson.add("diagnostics", diagnosticsJson);
        }

        return sayJson;
    }

    /**
     * Create a diagnostic Json element from the current diagnostic entity
     *
     * @param diagnostics the diagnostics entity for creating the Json object
     * @return the Json object representing the diagnostics, or null below the lowest diagnostic level
     */
    private JsonObject createDiagnosticJson(Diagnostics diagnostics) {

        // Stays null unless the log level is at least 10, so callers must handle a null result.
        JsonObject diagnosticsJson = null;

        if(diagnostics != null) {

            /*
                Need to determine the diagnostic level for proper calculation of fields
             */
            int diagnosticLevel = diagnostics.getLogLevel();

            // The levels add up: level 20 sends the level-10 fields plus its own, and so on. Each
            // field whose value is -1 (or null) was not collected and is left out.
            if (diagnosticLevel >= 10) {

                diagnosticsJson = new JsonObject();

                if (diagnostics.getErrorsCorrected() != -1) {
                    diagnosticsJson.addProperty("errors_corrected", diagnostics.getErrorsCorrected());
                }

                if (diagnostics.getSuccess() != null) {
                    diagnosticsJson.addProperty("success", diagnostics.getSuccess());
                }

                if (diagnostics.getStreamingModeOn() != -1) {
                    diagnosticsJson.addProperty("sdk_streaming_mode", diagnostics.getStreamingModeOn());
                }
            }

            // This block writes into the object created by the level-10 block, which is always
            // present here because 20 and above also passes the check for 10.
            if(diagnosticLevel >= 20) {

                if (diagnostics.getCpuLoad() != -1) {
                    diagnosticsJson.addProperty("device_cpu_load", diagnostics.getCpuLoad());
                }

                if (diagnostics.getDeviceMemoryAvailable() != -1) {
                    diagnosticsJson.addProperty("device_memory_available", diagnostics.getDeviceMemoryAvailable());
                }

                if (diagnostics.getDeviceHeapAvailable() != -1) {
                    diagnosticsJson.addProperty("device_heap_available", diagnostics.getDeviceHeapAvailable());
                }

                if (diagnostics.getDeviceNetworkType() != null) {
                    diagnosticsJson.addProperty("device_network_type", diagnostics.getDeviceNetworkType());
                }

                if (diagnostics.getDeviceNetworkSpeed() != -1) {
                    diagnosticsJson.addProperty("device_network_speed", diagnostics.getDeviceNetworkSpeed());
                }

                if (diagnostics.getDeviceAudioHardwareVolume() != -1) {
                    diagnosticsJson.addProperty("device_audio_hardware_volume", diagnostics.getDeviceAudioHardwareVolume());
                }
            }

            // The -1 check uses the raw session time, but the value sent is its seconds form.
            if(diagnosticLevel >= 30) {

                if (diagnostics.getEngineSessionTime() != -1) {
                    diagnosticsJson.addProperty("engine_session_time", diagnostics.getEngineSessionTimeSeconds());
                }

                if (diagnostics.getSdkSessionTime() != -1) {
                    diagnosticsJson.addProperty("sdk_session_time", diagnostics.getSdkSessionTimeSeconds());
                }
            }

            // The raw engine diagnostic is sent only at the highest level, 40 or above.
            if(diagnosticLevel >= 40) {

                if (diagnostics.getEngineDiagnostic() != null) {
                    diagnosticsJson.addProperty("engine", diagnostics.getEngineDiagnostic());
                }
            }
        }

        return diagnosticsJson;
    }
}
