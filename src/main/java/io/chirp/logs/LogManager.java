package io.chirp.logs;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log.
 */
public class LogManager {

    private static final String TAG = "ChirpSDK";

    public static void writeLog(String message) {
        Log.d(TAG, message);
    }

    public static void writeLogCat(String message) {
        Log.i(TAG, message);
    }
}
