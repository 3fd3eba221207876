/*
 * Gson deserializer for API error bodies. Both fields are required, so {"code": 20404, "message":
 * "Not found."} yields an error equal to createNotFoundError(), while a body missing either field
 * throws.
 */
package io.chirp.sdk.boundary.retrofit.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.chirp.sdk.entity.ChirpAPIError;

import java.lang.reflect.Type;

/**
 * Reads an error body: {"code": 20404, "message": "..."}.
 */
public class ErrorConverter implements JsonDeserializer<ChirpAPIError> {

    @Override
    public ChirpAPIError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        return new ChirpAPIError(jsonObject.get("code").getAsInt(), jsonObject.get("message").getAsString());
    }
}
