/*
 * Backs the SDK's SettingsStore with one private SharedPreferences file named
 * io.chirp.sdk.settings. Integers and strings are stored as they are. Objects are turned into JSON
 * text by Gson and read back into the class the caller names.
 */
package io.chirp.sdk.boundary;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SettingsStore on the app's SharedPreferences; objects are kept as Gson JSON.
 */
public class SettingsStoreSharedPreferences implements SettingsStore {

    private static final String PREFERENCES_NAME = "io.chirp.sdk.settings";

    private final SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public SettingsStoreSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return -1 when nothing is stored
     */
    @Override
    public int getStoredInteger(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return sharedPreferences.getInt(key, -1);
    }

    @Override
    public void storeInteger(String key, int data) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after a store already sees the new value.
        sharedPreferences.edit().putInt(key, data).apply();
    }

    /**
     * @return "" when nothing is stored
     */
    @Override
    public String getStoredString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * @return null when nothing is stored
     */
    @Override
    public Object getStoredObject(String key, Class<?> modelClass) {
        // Strings and objects share one key space, so this reads whatever string a key holds; JSON
        // that does not fit modelClass makes Gson throw.
        String json = sharedPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, modelClass);
    }

    @Override
    public void storeString(String key, String data) {
        sharedPreferences.edit().putString(key, data).apply();
    }

    @Override
    public void storeObject(String key, Object modelClass) {
        sharedPreferences.edit().putString(key, gson.toJson(modelClass)).apply();
    }
}
