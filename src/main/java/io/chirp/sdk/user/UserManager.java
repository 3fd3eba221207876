/*
 * Holds the device's user state: session start time, device id, access token, permissions and
 * diagnostic level. Each value is loaded from the settings store once at construction, and changes
 * are written back through the same store. The device id is generated and saved on first use,
 * missing permissions fall back to defaults, and an unset diagnostic level becomes zero.
 * updateAuthenticateData replaces permissions, token and level together, while setAccessToken
 * replaces only the token.
 */
package io.chirp.sdk.user;

import io.chirp.sdk.boundary.SettingsStore;
import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.entity.AuthenticateData;
import io.chirp.sdk.entity.PermissionsData;

import java.util.UUID;

public class UserManager {

    private final SettingsStore settingsStore;
    /**
     * Set at construction and never stored, so each new UserManager starts a fresh session time.
     */
    private long sdkSessionStartedTimeMS;
    private String deviceId;
    /**
     * No default is supplied when loading, so this can be null; verifyAuthenticated in the upload
     * scenario checks for null before use.
     */
    private AccessToken accessToken;
    private PermissionsData permissionsData;
    private int diagnosticLevel;

    public UserManager(SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
        initSDKSessionStartedTime();
        initDeviceId();
        initAccessToken();
        initPermissionsData();
        initDiagnosticLevel();
    }

    private void initSDKSessionStartedTime() {
        sdkSessionStartedTimeMS = System.currentTimeMillis();
    }

    private void initDeviceId() {
        deviceId = settingsStore.getStoredString(SettingsStore.DEVICE_ID);
        // An empty stored id triggers a random UUID that is saved at once, so later instances
        // reuse the same id.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            settingsStore.storeString(SettingsStore.DEVICE_ID, deviceId);
        }
    }

    private void initAccessToken() {
        accessToken = (AccessToken) settingsStore.getStoredObject(SettingsStore.ACCESS_TOKEN, AccessToken.class);
    }

    private void initPermissionsData() {
        permissionsData = (PermissionsData) settingsStore.getStoredObject(SettingsStore.PERMISSIONS_DATA, PermissionsData.class);
        if (permissionsData == null) {
            permissionsData = PermissionsData.getDefaultPermissionsData();
        }
    }

    private void initDiagnosticLevel() {
        diagnosticLevel = settingsStore.getStoredInteger(SettingsStore.DIAGNOSTIC_LEVEL);
        // -1 means nothing stored yet
        if (diagnosticLevel == -1) {
            // Zero is the fallback level until an authenticate response supplies one through
            // updateAuthenticateData.
            diagnosticLevel = 0;
        }
    }

    public long getSdkSessionStartedTimeMS() {
        return sdkSessionStartedTimeMS;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Fields are updated before the store writes, so getters return the new values even while
     * persisting is still under way.
     */
    public void updateAuthenticateData(AuthenticateData authenticateData) {
        permissionsData = authenticateData.getPermissionsData();
        accessToken = authenticateData.getAccessToken();
        diagnosticLevel = authenticateData.getDiagnosticLevel();

        settingsStore.storeObject(SettingsStore.PERMISSIONS_DATA, authenticateData.getPermissionsData());
        settingsStore.storeObject(SettingsStore.ACCESS_TOKEN, accessToken);
        settingsStore.storeInteger(SettingsStore.DIAGNOSTIC_LEVEL, diagnosticLevel);
    }

    /**
     * Persists whatever token is given; checkChirpApiError passes a newly constructed AccessToken
     * here on a FORBIDDEN response.
     */
    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;

        settingsStore.storeObject(SettingsStore.ACCESS_TOKEN, accessToken);
    }

    public PermissionsData getPermissionsData() {
        return permissionsData;
    }


    public int getDiagnosticLevel() {
        return diagnosticLevel;
    }
}
