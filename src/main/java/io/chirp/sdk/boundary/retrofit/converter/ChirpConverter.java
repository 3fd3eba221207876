/*
 * Gson deserializer for a chirp that keeps its payload as compact JSON text, so {"data":
 * {"greeting": "hello"}} gives the data string {"greeting":"hello"}.
 */
package io.chirp.sdk.boundary.retrofit.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.chirp.sdk.entity.ChirpData;

import java.lang.reflect.Type;

/**
 * Reads a chirp: {"identifier": "...", "data": {...}}; the data is kept as JSON text.
 */
public class ChirpConverter implements JsonDeserializer<ChirpData> {

    @Override
    public ChirpData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement data = jsonObject.get("data");
        // An absent or JSON-null data gives null; identifier is required, and a body without it
        // throws.
        return new ChirpData(jsonObject.get("identifier").getAsString(),
                data == null || data.isJsonNull() ? null : data.toString());
    }
}
