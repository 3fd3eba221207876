/*
 * Immutable holder for the device id and the meta and diagnostic JSON objects sent with an
 * authentication request.
 */
package io.chirp.sdk.entity;

import com.google.gson.JsonObject;

/**
 * What an authentication request sends besides the key and secret.
 */
public class AuthenticateRequestData {

    private final String deviceId;
    private final JsonObject metaJson;
    private final JsonObject diagnosticJson;

    /**
     * The JsonObject references are stored as given, so later changes to them show through the
     * getters.
     */
    public AuthenticateRequestData(String deviceId, JsonObject metaJson, JsonObject diagnosticJson) {
        this.deviceId = deviceId;
        this.metaJson = metaJson;
        this.diagnosticJson = diagnosticJson;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public JsonObject getMetaJson() {
        return metaJson;
    }

    public JsonObject getDiagnosticJson() {
        return diagnosticJson;
    }
}
