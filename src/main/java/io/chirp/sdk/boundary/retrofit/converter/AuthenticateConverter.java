/*
 * Gson deserializer that turns the authenticate response into AuthenticateData. The token and
 * expiry become an AccessToken, the permissions object becomes a PermissionsData, and
 * diagnostic_level becomes an int. Every field is required: a missing member makes JsonObject.get
 * return null and the call on it throw, so a partial response fails instead of getting defaults.
 */
package io.chirp.sdk.boundary.retrofit.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.PermissionsData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the authenticate response:
 * {"token": "...", "expires_at": millis since the epoch,
 *  "permissions": {"chirps": ["say", "hear"], "analytics": true, "set_protocol": true},
 *  "diagnostic_level": 10}
 */
public class AuthenticateConverter implements JsonDeserializer<AuthenticateData> {

    @Override
    public AuthenticateData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        AccessToken accessToken = new AccessToken(
                jsonObject.get("token").getAsString(),
                jsonObject.get("expires_at").getAsLong());

        JsonObject permissions = jsonObject.getAsJsonObject("permissions");
        List<String> chirps = new ArrayList<>();
        JsonArray chirpsJson = permissions.getAsJsonArray("chirps");
        // Elements keep their order and duplicates; an empty array gives an empty list, which
        // grants no chirp operation.
        for (JsonElement operation : chirpsJson) {
            chirps.add(operation.getAsString());
        }
        PermissionsData permissionsData = new PermissionsData(chirps,
                permissions.get("analytics").getAsBoolean(),
                permissions.get("set_protocol").getAsBoolean());

        // The diagnostic level is read as an int, so a fractional or non-numeric value throws.
        return new AuthenticateData(accessToken, permissionsData,
                jsonObject.get("diagnostic_level").getAsInt());
    }
}
