/*
 * Checks that the say JSON built for analytics adds diagnostics in cumulative tiers by log level
 * and leaves out fields that were never collected.
 */
package io.chirp.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import io.chirp.sdk.boundary.database.entity.Diagnostics;
import io.chirp.sdk.boundary.database.entity.Say;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AnalyticsPayloadBuilderTest {

    /**
     * These are the keys each level adds; level 20 expects the level-10 keys plus its own, and so
     * on up to 40.
     */
    private static final String[] LEVEL_10 = {"errors_corrected", "success", "sdk_streaming_mode"};
    private static final String[] LEVEL_20 = {"device_cpu_load", "device_memory_available",
            "device_heap_available", "device_network_type", "device_network_speed",
            "device_audio_hardware_volume"};
    private static final String[] LEVEL_30 = {"engine_session_time", "sdk_session_time"};
    private static final String[] LEVEL_40 = {"engine"};

    private static JsonObject sayJson(Diagnostics diagnostics) {
        Say say = new Say();
        say.setIdentifier("0123456789");
        say.setTimestamp(0);
        say.setUuid("uuid-1");
        say.setDiagnostics(diagnostics);
        return new AnalyticsPayloadBuilder().createSayJson(say);
    }

    private static Diagnostics fullDiagnostics(int level) {
        // Every field is filled, so the expected key set depends on the level alone.
        return new Diagnostics(1, 1, 0, "SUCCESS", 0.5f, 100, 200, "wifi", 10,
                2500, 3000, 0.5f, 0.5f, level, "engine text");
    }

    /**
     * Unions the tiers; order does not matter because key sets are compared as sets.
     */
    private static Set<String> keys(String[]... tiers) {
        Set<String> keys = new HashSet<>();
        for (String[] tier : tiers) {
            keys.addAll(Arrays.asList(tier));
        }
        return keys;
    }

    @Test
    public void eachLevelAddsItsTier() {
        // Level 0 leaves out the diagnostics object entirely.
        assertFalse(sayJson(fullDiagnostics(0)).has("diagnostics"));
        assertEquals(keys(LEVEL_10), sayJson(fullDiagnostics(10)).getAsJsonObject("diagnostics").keySet());
        assertEquals(keys(LEVEL_10, LEVEL_20), sayJson(fullDiagnostics(20)).getAsJsonObject("diagnostics").keySet());
        assertEquals(keys(LEVEL_10, LEVEL_20, LEVEL_30), sayJson(fullDiagnostics(30)).getAsJsonObject("diagnostics").keySet());
        JsonObject all = sayJson(fullDiagnostics(40));
        assertEquals(keys(LEVEL_10, LEVEL_20, LEVEL_30, LEVEL_40), all.getAsJsonObject("diagnostics").keySet());
        assertEquals(2.5f, all.getAsJsonObject("diagnostics").get("engine_session_time").getAsFloat(), 0.0001f);
        assertEquals("say", all.get("operation").getAsString());
        // Timestamp 0 becomes the epoch in ISO 8601 UTC with milliseconds, the DateTimeHelper
        // format.
        assertEquals("1970-01-01T00:00:00.000Z", all.get("created_at").getAsString());
    }

    @Test
    public void uncollectedFieldsAreLeftOut() {
        Diagnostics diagnostics = new Diagnostics();
        // Default fields at level 40 still produce a diagnostics object, but an empty one, so
        // unset values count as not collected.
        diagnostics.setLogLevel(40);

        JsonObject json = sayJson(diagnostics).getAsJsonObject("diagnostics");

        assertTrue(json.keySet().isEmpty());
    }
}
