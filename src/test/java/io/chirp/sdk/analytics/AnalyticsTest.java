/*
 * Exercises the analytics path under Robolectric. The tracker stores say and hear rows with their
 * diagnostics in the SDK database, and the service it starts schedules an alarm whose firing
 * uploads the stored events to a stub API server. Tests record rows, fire the alarm by hand and
 * idle the main looper, then poll the database, the server or the stored token until the upload's
 * effects appear. The last test builds older database files to check the schema upgrade.
 */
package io.chirp.sdk.analytics;

import static io.chirp.sdk.scenario.ApiScenariosTest.KEY;
import static io.chirp.sdk.scenario.ApiScenariosTest.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;

import io.chirp.chirpengine.ChirpEngine;
import io.chirp.chirpengine.ChirpEngineDiagnostics;
import io.chirp.sdk.boundary.DiagnosticsCollectorReal;
import io.chirp.sdk.boundary.SettingsStoreSharedPreferences;
import io.chirp.sdk.boundary.database.ChirpSDKDatabaseHelper;
import io.chirp.sdk.boundary.database.entity.Diagnostics;
import io.chirp.sdk.boundary.database.entity.Hear;
import io.chirp.sdk.entity.AccessToken;
import io.chirp.sdk.model.Chirp;
import io.chirp.sdk.scenario.ApiScenariosTest;
import io.chirp.sdk.user.UserManager;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ChirpSDKDatabaseHelper database = new ChirpSDKDatabaseHelper(application);
    private final long start = System.currentTimeMillis();
    private ApiServer server;
    private AnalyticsTracker tracker;

    @Before
    public void setUp() {
        ChirpEngine.start(KEY);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the tracker and the service it asks for; returns the alarm that the service sets. */
    private PendingIntent startTracker(String secret) {
        // Creating the tracker is expected to request AnalyticsService; the test builds the
        // service from that intent, runs one start command and returns the alarm the service
        // scheduled.
        tracker = new AnalyticsTracker(application, KEY, secret);
        Robolectric.buildService(AnalyticsService.class, shadowOf(application).getNextStartedService())
                .create().startCommand(0, 1);
        return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation;
    }

    private void recordSays(int count, int level) {
        DiagnosticsCollectorReal collector = new DiagnosticsCollectorReal();
        // One collector, populated once at the given level, is reused for every say.
        collector.populateSay(application, level, true, start, start, false);
        for (int i = 0; i < count; i++) {
            // Identifiers are i written as ten lowercase hex digits, so i = 11 gives "000000000b".
            tracker.recordSay(new Chirp(String.format("%010x", i)), collector);
        }
    }

    private static void fire(PendingIntent alarm) throws Exception {
        alarm.send();
        // Idling the main looper runs the work that sending the alarm posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private long says() {
        try {
            return database.getSayDao().countOf();
        } catch (java.sql.SQLException e) {
            // The checked SQLException becomes an AssertionError so says() can be used inside a
            // BooleanSupplier.
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordsKeepDiagnosticsOfTheirLevel() throws Exception {
        startTracker(SECRET);
        recordSays(1, 20);
        DiagnosticsCollectorReal collector = new DiagnosticsCollectorReal();
        collector.populateHear(application, new ChirpEngineDiagnostics(40, false, 0, "engine text", start),
                start, true);
        // A null chirp records a hear with an empty identifier and DECODER_FAILURE.
        tracker.recordHear(null, collector);

        Diagnostics say = database.getSayDao().queryForAll().get(0).getDiagnostics();
        assertEquals(20, say.getLogLevel());
        assertNotNull(say.getDeviceNetworkType());
        // At level 20 the network type is collected, but the level-30 session time is not and is
        // stored as -1.
        assertEquals(-1, say.getSdkSessionTime());
        Hear hear = database.getHearDao().queryForAll().get(0);
        assertEquals("", hear.getIdentifier());
        assertEquals("DECODER_FAILURE", hear.getDiagnostics().getSuccess());
        assertEquals("engine text", hear.getDiagnostics().getEngineDiagnostic());
        // The streaming flag passed to populateHear is stored as 1.
        assertEquals(1, hear.getDiagnostics().getStreamingModeOn());
    }

    @Test
    public void alarmUploadsBatchesOfTenAndDeletesWhatWasSent() throws Exception {
        server = ApiScenariosTest.startServer(60_000, 10);
        PendingIntent alarm = startTracker(SECRET);
        recordSays(12, 10);

        fire(alarm);
        // One firing sends ten of the twelve says; the other two stay until the next firing sends
        // them, for twelve in all.
        await(() -> says() == 2);

        List<JsonObject> events = server.events();
        assertEquals(10, events.size());
        assertEquals("say", events.get(0).get("operation").getAsString());
        // At level 10 only the level-10 keys are uploaded.
        assertEquals(Set.of("errors_corrected", "success", "sdk_streaming_mode"),
                events.get(0).getAsJsonObject("diagnostics").keySet());
        // The diagnostics of the sent says are deleted with them, which leaves two rows.
        assertEquals(2, database.getDiagnosticsDao().countOf());

        fire(alarm);
        await(() -> says() == 0);
        assertEquals(12, server.events().size());
    }

    @Test
    public void nothingIsSentOfflineOrWhenAuthenticationIsRefused() throws Exception {
        server = ApiScenariosTest.startServer(60_000, 10);
        PendingIntent alarm = startTracker(SECRET);
        recordSays(1, 10);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, firing the alarm sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fire(alarm);
        Thread.sleep(500);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A second tracker with a refused secret fires its own alarm; the failed authentication
        // also sends nothing, and the say stays stored.
        fire(startTracker("t".repeat(50)));
        Thread.sleep(1000);

        assertTrue(server.events().isEmpty());
        assertEquals(1, says());
    }

    @Test
    public void forbiddenUploadDropsTheStoredToken() throws Exception {
        // This server is started with 0 where the other tests pass 60_000 and refuses the upload
        // as forbidden; the stale token is then cleared and the say is kept.
        server = ApiScenariosTest.startServer(0, 10);
        UserManager userManager = new UserManager(new SettingsStoreSharedPreferences(application));
        userManager.setAccessToken(new AccessToken("stale", 0));
        PendingIntent alarm = startTracker(SECRET);
        recordSays(1, 10);

        fire(alarm);

        await(() -> new UserManager(new SettingsStoreSharedPreferences(application))
                .getAccessToken().getToken().isEmpty());
        assertEquals(1, says());
    }

    /** Opens, through the helper, a database of the given version that has no streaming mode column. */
    private SQLiteDatabase upgradedFrom(int version) {
        // Starts from a fresh file so the helper sees only this old schema and the given version
        // number.
        application.deleteDatabase("ChirpSDKDB.sqlite");
        SQLiteDatabase old = application.openOrCreateDatabase("ChirpSDKDB.sqlite", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE `diagnostic` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `logLevel` INTEGER)");
        // One diagnostic row exists before the upgrade, so the new column's value for old rows can
        // be read.
        old.execSQL("INSERT INTO `diagnostic` (`logLevel`) VALUES (?)", new Object[] {10});
        old.execSQL("CREATE TABLE `say` (`id` INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE `hear` (`id` INTEGER PRIMARY KEY)");
        old.setVersion(version);
        old.close();
        // Opening the database through the helper runs its upgrade from the stored version.
        return new ChirpSDKDatabaseHelper(application).getWritableDatabase();
    }

    @Test
    public void upgradesAddTheStreamingModeColumnAndRecreateVersionOneSaysAndHears() {
        SQLiteDatabase fromTwo = upgradedFrom(2);
        // From version 2 the column is added, and the existing row gets -1.
        assertEquals(-1, DatabaseUtils.longForQuery(fromTwo, "SELECT streamingModeOn FROM diagnostic", null));
        fromTwo.close();

        SQLiteDatabase fromOne = upgradedFrom(1);
        assertEquals(-1, DatabaseUtils.longForQuery(fromOne, "SELECT streamingModeOn FROM diagnostic", null));
        // From version 1 the say and hear tables are also rebuilt: they now have uuid and
        // diagnostics_id columns and hold no rows.
        assertEquals(0, DatabaseUtils.longForQuery(fromOne, "SELECT count(uuid) FROM say", null));
        assertEquals(0, DatabaseUtils.longForQuery(fromOne, "SELECT count(diagnostics_id) FROM hear", null));
    }
}
