package io.chirp.sdk.analytics;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import io.chirp.logs.LogManager;
import io.chirp.sdk.boundary.DiagnosticsCollector;
import io.chirp.sdk.boundary.database.ChirpSDKDatabaseHelper;
import io.chirp.sdk.boundary.database.entity.Diagnostics;
import io.chirp.sdk.boundary.database.entity.Hear;
import io.chirp.sdk.boundary.database.entity.Say;
import io.chirp.sdk.model.Chirp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stores Say and Hear actions with their diagnostics for a later batched upload, and deletes them
 * once they have been sent.
 */
public class AnalyticsDatabaseAdapter {

    private Context context;

    private ChirpSDKDatabaseHelper chirpSDKDatabaseHelper;

    /**
     * Upper bound on rows read per entity type in each upload pass; any rows beyond it are left
     * for later passes.
     */
    private static final int MAX_BATCH_UPLOAD = 10;

    /**
     * @param context The Android Context
     */
    public AnalyticsDatabaseAdapter(Context context) {

        this.context = context;
        chirpSDKDatabaseHelper = new ChirpSDKDatabaseHelper(context);
    }

    /**
     * Add a Say action to the analytics database
     * Diagnostic info will be stored first
     * There will be a corresponding analytics upload stored in the database along with the say
     * The real upload takes place asynchronously
     * NOTE: currently not batching saves
     * @param chirp the chirp that was sent
     * @param diagnosticsCollector the diagnostics store
     */
    public void recordSay(Chirp chirp, DiagnosticsCollector diagnosticsCollector) {

        // Diagnostics are created before the Say, because the Say row refers to them; if that
        // insert fails, the Say is still written.
        Diagnostics diagnostics = diagnosticsCollector.getDiagnostics();

        final Dao<Diagnostics, Long> diagnosticsDao = chirpSDKDatabaseHelper.getDiagnosticsDao();

        try {
            diagnosticsDao.create(diagnostics);
        } catch (SQLException e) {
            LogManager.writeLog("AnalyticsDatabaseAdapter recordSay diagnostic e: " + e.getMessage());
        }

        // Each insert failure is only logged, so the caller never sees an exception and the action
        // may simply not be recorded.
        final Dao<Say, Long> sayDao = chirpSDKDatabaseHelper.getSayDao();
        Say say = new Say();
        say.setIdentifier(chirp.getIdentifier());
        say.setTimestamp(System.currentTimeMillis());
        // A random UUID gives each record its own id in the upload payload.
        say.setUuid(getRandomUUID());
        say.setDiagnostics(diagnostics);

        try {
            sayDao.create(say);
        } catch (SQLException e) {
            LogManager.writeLog("AnalyticsDatabaseAdapter recordSay e: " + e.getMessage());
        }
    }

    /**
     * Add a Hear action to the analytics database
     * Diagnostic info will be stored first
     * There will be a corresponding analytics upload stored in the database along with the hear
     * The real upload takes place asynchronously
     * NOTE: currently not batching saves
     * @param chirp can be null if the action was unsuccessful
     * @param diagnosticsCollector the diagnostics store
     */
    public void recordHear(Chirp chirp, DiagnosticsCollector diagnosticsCollector) {

        // Same order as recordSay: diagnostics row first, then the Hear that refers to it.
        Diagnostics diagnostics = diagnosticsCollector.getDiagnostics();

        final Dao<Diagnostics, Long> diagnosticsDao = chirpSDKDatabaseHelper.getDiagnosticsDao();

        try {
            diagnosticsDao.create(diagnostics);
        } catch (SQLException e) {
            LogManager.writeLog("AnalyticsDatabaseAdapter recordHear diagnostic e: " + e.getMessage());
        }

        final Dao<Hear, Long> hearDao = chirpSDKDatabaseHelper.getHearDao();

        // An empty identifier marks a failed hear, so a row is still stored when chirp is null.
        String identifier = "";

        // Identifier will be blank if there was no successful chirp received, otherwise will be a chirp identifier
        if(chirp != null) {
            identifier = chirp.getIdentifier();
        }

        Hear hear = new Hear();
        hear.setIdentifier(identifier);
        hear.setTimestamp(System.currentTimeMillis());
        hear.setUuid(getRandomUUID());
        hear.setDiagnostics(diagnostics);

        try {
            hearDao.create(hear);
        } catch (SQLException e) {
            LogManager.writeLog("AnalyticsDatabaseAdapter recordHear e: " + e.getMessage());
        }
    }

    /**
     * Get the list of Say's to upload via analytics
     * @return the Say's entities
     */
    public List<Say> getSays(Dao<Say, Long> sayDao) {

        List<Say> says = new ArrayList<Say>();

        // Reads at most MAX_BATCH_UPLOAD rows; with 25 stored Says, three passes are needed (10,
        // 10, 5).
        QueryBuilder<Say, Long> statementBuilder = sayDao.queryBuilder();
        statementBuilder.limit((long)MAX_BATCH_UPLOAD);

        CloseableIterator<Say> iterator = null;

        try {
            iterator = sayDao.iterator(statementBuilder.prepare());
        } catch (SQLException e) {
            LogManager.writeLog("AnalyticsDatabaseAdapter getSays e: " + e.getMessage());
        }

        // When the query fails, an empty list is returned, so the caller sees the same result as
        // when nothing is stored.
        if(iterator == null) {
            return says;
        }

        Say say;

        while (iterator.hasNext()) {
            say = iterator.next();
            says.add(say);
        }

        return says;
    }

    /**
     * Get the list of Hear's to upload via analytics
     * @return the Hear's entities
     */
    public List<Hear> getHears(Dao<Hear, Long> hearDao) {

        // Same batching and empty-on-failure rule as getSays.
        List<Hear> hears = new ArrayList<Hear>();

        QueryBuilder<Hear, Long> statementBuilder = hearDao.queryBuilder();
        statementBuilder.limit((long)MAX_BATCH_UPLOAD);

        CloseableIterator<Hear> iterator = null;

        try {
            iterator = hearDao.iterator(statementBuilder.prepare());
        } catch (SQLException e) {
            LogManager.writeLog("AnalyticsDatabaseAdapter getHears e: " + e.getMessage());
        }

        if(iterator == null) {
            return hears;
        }

        Hear hear;

        while (iterator.hasNext()) {
            hear = iterator.next();
            hears.add(hear);
        }

        return hears;
    }

    /**
     * Once get data and upload, we can delete Say action entity
     * @param says entities to delete
     */
    public synchronized void deleteSaysFromDb(List<Say> says, Dao<Say, Long> sayDao) {

        // Each delete is tried separately; one failure is logged and the rest of the list is still
        // deleted.
        for(Say say : says) {

            try {
                sayDao.delete(say);
            } catch (SQLException e) {
                LogManager.writeLog("AnalyticsDatabaseAdapter deleteSaysFromDb e: " + e.getMessage());
            }
        }
    }

    /**
     * Once get data and upload, we can delete Hear action entity
     * @param hears entities to delete
     */
    public synchronized void deleteHearsFromDb(List<Hear> hears, Dao<Hear, Long> hearDao) {

        for(Hear hear : hears) {

            try {
                hearDao.delete(hear);
            } catch (SQLException e) {
                LogManager.writeLog("AnalyticsDatabaseAdapter deleteHearsFromDb e: " + e.getMessage());
            }
        }
    }

    /**
     * Once get data and upload, we can delete the Diagnostic hear entities
     * @param hears the linked hears which are now deleted
     */
    public synchronized void deleteDiagnosticHearsFromDb(List<Hear> hears, Dao<Diagnostics, Long> diagnosticsDao) {

        // Deletes the diagnostics linked to each Hear, so pending data is only fully removed when
        // this and deleteHearsFromDb are both called.
        Diagnostics diagnostics;

        for(Hear hear : hears) {

            try {
                diagnostics = hear.getDiagnostics();
                diagnosticsDao.delete(diagnostics);
            } catch (SQLException e) {
                LogManager.writeLog("AnalyticsDatabaseAdapter deleteDiagnosticHearsFromDb e: " + e.getMessage());
            }
        }
    }

    /**
     * Once get data and upload, we can delete the Diagnostic say entities
     * @param says the linked says which are now deleted
     */
    public synchronized void deleteDiagnosticSaysFromDb(List<Say> says, Dao<Diagnostics, Long> diagnosticsDao) {

        // Same as the Hear version, but for the diagnostics linked to Says.
        Diagnostics diagnostics;

        for(Say say : says) {

            try {
                diagnostics = say.getDiagnostics();
                diagnosticsDao.delete(diagnostics);
            } catch (SQLException e) {
                LogManager.writeLog("AnalyticsDatabaseAdapter deleteDiagnosticSaysFromDb e: " + e.getMessage());
            }
        }
    }

    /**
     * Get a random UUID
     * @return the randomly generated UUID
     */
    private String getRandomUUID() {

        return UUID.randomUUID().toString();
    }
}
