package io.chirp.sdk.boundary;

/**
 * Stores information pertinent to the SDK regardless of the state of app it is integrated into.
 *
 */
public interface SettingsStore {

    /**
     * The key for the value for the device id.
     */
    String DEVICE_ID = "device_id";

    /**
     * The key for the value for the permissions data.
     */
    String PERMISSIONS_DATA = "permissions_data";

    /**
     * The key for the value for the access token.
     */
    String ACCESS_TOKEN = "access_token_object";

    /**
     * The key for the value for the diagnostic level
     * 0 : Errors
     * 10 : + data
     * 20 : + statistics
     * 30 : + times
     * 40 : + log stack
     */
    String DIAGNOSTIC_LEVEL = "diagnostic_level";

    /**
     * Fetches SDK stored data against a given key.
     *
     * @param key the value to obtain
     * @return the stored value
     */
    int getStoredInteger(String key);

    /**
     * Stores SDK data against a given key.
     *
     * @param key the value to store
     * @param data the data to store against the key
     */
    void storeInteger(String key, int data);

    /**
     * Fetches SDK stored data against a given key.
     *
     * @param key the value to obtain
     * @return the stored value.
     */
    String getStoredString(String key);

    /**
     * Fetches SDK stored data against a given key and converts it to its corresponding object representation.
     *
     * @param key the value to obtain
     * @param modelClass the object class to return
     * @return the stored value converted into its object representation.
     */
    Object getStoredObject(String key, Class<?> modelClass);

    /**
     * Stores SDK data against a given key.
     *
     * @param key the value to store
     * @param data the data to store against the key
     */
    void storeString(String key, String data);

    /**
     * Converts the data into its string representation and stores it against a given key.
     *
     * @param key the value to store
     * @param modelClass the object class to store
     */
    void storeObject(String key, Object modelClass);
}
