/*
 * Runs on each alarm broadcast and hands the analytics upload to a new background thread, so
 * database and network work stay off the thread that delivers the broadcast. The app key and
 * secret arrive as intent extras. The worker builds the API client, settings-backed user manager,
 * analytics database adapter and database helper from them and the context, then runs
 * UploadAnalyticsScenario once.
 */
package io.chirp.sdk.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.chirp.sdk.boundary.ChirpApi;
import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.boundary.database.ChirpSDKDatabaseHelper;
import io.chirp.sdk.boundary.retrofit.ChirpApiRetrofit;
import io.chirp.sdk.helpers.ConnectivityAdapter;
import io.chirp.sdk.scenario.UploadAnalyticsScenario;
import io.chirp.sdk.user.UserManager;

public class AnalyticsBroadcastReceiver extends BroadcastReceiver {

    /**
     * AnalyticsService uses this code to build the PendingIntent, so repeated starts resolve to
     * the same alarm target instead of creating new ones.
     */
    public static final int REQUEST_CODE = 987654321;

    public void onReceive(Context context, Intent intent) {

        // Every dependency below needs a context, so without one nothing is uploaded.
        if(context == null) {
            return;
        }

        String appKey = null;
        String appSecret = null;

        // A null intent leaves key and secret null, and they are passed to the API client
        // unchanged.
        if(intent != null) {
            appKey = intent.getStringExtra(AnalyticsService.APP_KEY);
            appSecret = intent.getStringExtra(AnalyticsService.APP_SECRET);
        }

        // onReceive runs on the main thread, so each broadcast starts its own worker thread.
        new UploadAnalyticsWorkerThread(context, appKey, appSecret).start();
    }

    private class UploadAnalyticsWorkerThread extends Thread {

        private Context context;
        private String appKey;
        private String appSecret;

        public UploadAnalyticsWorkerThread(Context context, String appKey, String appSecret) {

            this.context = context;
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        @Override
        public void run() {

            ChirpApi chirpApi = new ChirpApiRetrofit(appKey, appSecret);
            UserManager userManager = new UserManager(new SettingsStoreSharedPreferences(context));
            AnalyticsDatabaseAdapter analyticsDatabaseAdapter = new AnalyticsDatabaseAdapter(context);
            ChirpSDKDatabaseHelper chirpSDKDatabaseHelper = new ChirpSDKDatabaseHelper(context);

            UploadAnalyticsScenario uploadAnalyticsScenario = new UploadAnalyticsScenario(context,
                    chirpApi, new ConnectivityAdapter(), analyticsDatabaseAdapter, userManager, chirpSDKDatabaseHelper);

            uploadAnalyticsScenario.run();
        }
    }
}
