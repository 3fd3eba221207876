/*
 * Schedules the periodic analytics upload. Each start command copies the app key and secret into a
 * broadcast intent for AnalyticsBroadcastReceiver. It then registers an inexact repeating
 * RTC_WAKEUP alarm that first fires one minute later and then roughly every fifteen minutes.
 * START_REDELIVER_INTENT makes the system resend the last intent if the process is killed, so the
 * alarm is registered again with the same credentials. Binding only exposes this service instance.
 */
package io.chirp.sdk.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AnalyticsService extends Service {

    /**
     * 60 * 1000 = 60000 ms, the one-minute delay before the first upload.
     */
    private final int FIRST_PERIOD = 60 * 1000;

    private final IBinder binder = new AnalyticsBinder();

    public static final String APP_KEY = "app_key";
    public static final String APP_SECRET = "app_secret";

    public class AnalyticsBinder extends Binder {

        public AnalyticsService getService() {

            return AnalyticsService.this;
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        String appKey = null;
        String appSecret = null;

        if(intent != null) {
            appKey = intent.getStringExtra(APP_KEY);
            appSecret = intent.getStringExtra(APP_SECRET);
        }

        start(appKey, appSecret);

        return START_REDELIVER_INTENT;
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void start(String appKey, String appSecret) {

       Intent intent = new Intent(this, AnalyticsBroadcastReceiver.class);

        intent.putExtra(APP_KEY, appKey);
        intent.putExtra(APP_SECRET, appSecret);

       PendingIntent pIntent = PendingIntent.getBroadcast(this, AnalyticsBroadcastReceiver.REQUEST_CODE,
               intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        // Setting an alarm with an equal PendingIntent replaces the earlier one, so repeated
        // starts keep a single schedule.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calcStartTime(), calcInterval(), pIntent);
    }

    private long calcStartTime() {

        return System.currentTimeMillis() + FIRST_PERIOD;
    }

    private long calcInterval() {

        return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    }
}
