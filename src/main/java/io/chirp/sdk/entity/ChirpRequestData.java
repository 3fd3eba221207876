package io.chirp.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a create request: the chirp's JSON payload under "data".
 */
public class ChirpRequestData {

    private final JSONObject data;

    public ChirpRequestData(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", data);
        } catch (JSONException e) {
            // "data" is a fixed, non-null key, so put does not throw here.
        }
        return jsonObject;
    }
}
