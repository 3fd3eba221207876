/*
 * Entry point for recording analytics. Constructing it starts AnalyticsService with the app key
 * and secret so that uploads get scheduled. recordSay and recordHear forward to
 * AnalyticsDatabaseAdapter, which stores each event locally for the later batch upload.
 */
package io.chirp.sdk.analytics;

import android.content.Context;
import android.content.Intent;

import io.chirp.sdk.boundary.DiagnosticsCollector;
import io.chirp.sdk.model.Chirp;

public class AnalyticsTracker {

    private Context context;

    private AnalyticsDatabaseAdapter analyticsDatabaseAdapter;

    public AnalyticsTracker(Context context, String appKey, String appSecret) {

        this.context = context;

        analyticsDatabaseAdapter = new AnalyticsDatabaseAdapter(context);

        // Each new tracker sends another start command, and the service re-registers its alarm.
        start(appKey, appSecret);
    }

    private void start(String appKey, String appSecret) {

        Intent intent = new Intent(context, AnalyticsService.class);

        intent.putExtra(AnalyticsService.APP_KEY, appKey);
        intent.putExtra(AnalyticsService.APP_SECRET, appSecret);

        context.startService(intent);
    }

    public void recordSay(Chirp chirp, DiagnosticsCollector diagnosticsCollector) {

        analyticsDatabaseAdapter.recordSay(chirp, diagnosticsCollector);
    }

    public void recordHear(Chirp chirp, DiagnosticsCollector diagnosticsCollector) {

        analyticsDatabaseAdapter.recordHear(chirp, diagnosticsCollector);
    }
}
