/*
 * Reports whether the app holds the microphone recording permission by asking the given context,
 * and treats any answer other than granted as no.
 */
package io.chirp.sdk.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks runtime permissions.
 */
public class PermissionHelper {

    public static boolean doWeHaveAudioRecordPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
