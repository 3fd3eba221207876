package io.chirp.sdk.model;

import io.chirp.chirpengine.ChirpT;
import io.chirp.sdk.entity.ChirpData;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Chirp.
 */
public class Chirp {

    /**
     * Null when built from JSON alone; getIdentifier falls back to it only when the engine object
     * has no identifier.
     */
    private final ChirpData chirpData;
    private final ChirpT chirpT;
    private JSONObject jsonData;

    /**
     * Construct the Chirp model with JSON data.
     *
     * @param data - The JSON Payload data for this chirp.
     */
    public Chirp(JSONObject data) {
        this.jsonData = data;
        this.chirpData = null;
        // No encode call here, so the engine object carries no identifier or message.
        this.chirpT = new ChirpT();
    }

    /**
     * Construct the Chirp model with a Hex String.
     *
     * @param identifier - The identifier for this chirp (hex).
     */
    public Chirp(String identifier) {
        chirpT = new ChirpT();
        chirpT.encode(identifier);
        this.chirpData = new ChirpData(this.chirpT.getIdentifier());
    }

    /**
     * Construct the Chirp model with an array of integers.
     *
     * @param array - The message as an array of integers.
     */
    public Chirp(int[] array) {
        chirpT = new ChirpT();
        chirpT.encodeArray(array);
        this.chirpData = new ChirpData(this.chirpT.getIdentifier());
    }

    /**
     * Construct a Chirp from a ChirpData. This can e.g., be the response data from a 'create'
     * request.
     *
     * @param chirpData - The ChirpData that models this
     */
    public Chirp(ChirpData chirpData) {
        this.chirpT = new ChirpT();
        this.chirpT.encode(chirpData.getIdentifier());
        this.chirpData = chirpData;
        // A null or unparseable payload leaves an empty JSONObject rather than null.
        populateJSONData(chirpData.getData());
    }

    /**
     * Construct the Chirp with a ChirpT object.
     *
     * @param chirpT - A ChirpT instance
     */
    public Chirp(ChirpT chirpT) {
        this.chirpT = chirpT;
        this.chirpData = new ChirpData(chirpT.getIdentifier());
    }

    /**
     * Never leaves jsonData null: missing or malformed text becomes an empty object instead of
     * throwing.
     */
    private void populateJSONData(String data) {
        if (data == null) {
            jsonData = new JSONObject();
            return;
        }
        try {
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            jsonData = new JSONObject();
        }
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public String getIdentifier() {
        // Prefers the engine's identifier. A Chirp built from JSON only has neither, so it gives null.
        return chirpT.getIdentifier() != null || chirpData == null ? chirpT.getIdentifier() : chirpData.getIdentifier();
    }

    public int[] getMessage() {
        return this.chirpT.getMessage();
    }

    public ChirpData getChirpData() {
        return chirpData;
    }

    public ChirpT getChirpT() {
        return chirpT;
    }

    /**
     * Two Chirps are equal when their identifiers match, whatever their JSON payloads hold; one
     * without an identifier equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Chirp chirp = (Chirp) o;

        return (getIdentifier() != null && getIdentifier().equals(chirp.getIdentifier()));
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing only the identifier.
        return Objects.hashCode(getIdentifier());
    }

}
