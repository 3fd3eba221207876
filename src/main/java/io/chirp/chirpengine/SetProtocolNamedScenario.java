/*
 * Decides whether a named protocol may be applied and, if it may, builds that protocol and
 * installs it in the engine. The outcome is reported as a ChirpProtocolResult code.
 */
package io.chirp.chirpengine;

import android.content.Context;

import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.model.ChirpProtocolName;
import io.chirp.sdk.result.ChirpProtocolResult;
import io.chirp.sdk.user.UserManager;

public class SetProtocolNamedScenario {

    private final UserManager userManager;

    public SetProtocolNamedScenario(Context context) {
        this.userManager = new UserManager(new SettingsStoreSharedPreferences(context));
    }

    /**
     * The checks run in a fixed order: null name, engine already started, missing permission. Each
     * returns its own code before any protocol is built, and an unrecognised name also gives
     * INVALID_NAME. For example, a null name with isStarted true returns INVALID_NAME, not
     * ALREADY_STARTED.
     */
    public ChirpProtocolResult setProtocol(ChirpProtocolName protocol, boolean isStarted) {
        if (protocol == null) {
            return ChirpProtocolResult.INVALID_NAME;
        }
        if (isStarted) {
            return ChirpProtocolResult.ALREADY_STARTED;
        }
        if (!this.userManager.getPermissionsData().hasSetProtocolPermission()) {
            return ChirpProtocolResult.INVALID_PERMISSIONS;
        }
        ChirpProtocol chirpProtocol;
        if (protocol == ChirpProtocolName.ChirpProtocolNameStandard) {
            chirpProtocol = ChirpProtocol.standardProtocol();
        } else if (protocol == ChirpProtocolName.ChirpProtocolNameUltrasonic){
            chirpProtocol = ChirpProtocol.ultrasoundProtocol();
        } else {
            return ChirpProtocolResult.INVALID_NAME;
        }
        ChirpEngine.setProtocol(chirpProtocol);
        return ChirpProtocolResult.OK;
    }
}
