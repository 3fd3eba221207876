/*
 * An ORMLite helper that opens the SQLite database file, builds the Say, Hear and Diagnostics
 * tables on first install, migrates older schemas step by step in onUpgrade, and hands out one DAO
 * per entity. The DAO getters fill their fields lazily, and a failed lookup leaves the field null,
 * so the next call tries again.
 */
package io.chirp.sdk.boundary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import io.chirp.sdk.boundary.database.entity.Diagnostics;
import io.chirp.sdk.boundary.database.entity.Hear;
import io.chirp.sdk.boundary.database.entity.Say;

import java.sql.SQLException;

public class ChirpSDKDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Renaming this file makes the helper open a new, empty database; rows in the old file are
     * left behind.
     */
    private static final String DATABASE_NAME = "ChirpSDKDB.sqlite";

    /**
     * Version History
     * Version 1: Initial version
     * Version 2: Say and Hear tables recreated
     * Version 3: Added streaming mode column to diagnostic
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Cached by the getters below. They stay null until first requested.
     */
    private Dao<Hear, Long> hearDao = null;
    private Dao<Say, Long> sayDao = null;
    private Dao<Diagnostics, Long> diagnosticsDao = null;

    public ChirpSDKDatabaseHelper(Context context) {
        // The framework compares DATABASE_VERSION with the version stored in the file. It calls
        // onCreate for a new file and onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            //NOTE: Always add new tables to here so that new installations get all tables.
            TableUtils.createTable(connectionSource, Say.class);
            TableUtils.createTable(connectionSource, Hear.class);
            TableUtils.createTable(connectionSource, Diagnostics.class);
        } catch (SQLException e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each step runs when the upgrade passes its version, so an install jumping from 1 straight
        // to 3 runs both in turn.
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                // Say and Hear are dropped so that onCreate can rebuild them with the version 2
                // layout.
                TableUtils.dropTable(connectionSource, Say.class, false);
                TableUtils.dropTable(connectionSource, Hear.class, false);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
            }
        }
        if (oldVersion < 3 && newVersion >= 3) {
            // Fresh installs already get streamingModeOn from the entity's annotation in onCreate.
            // Only existing diagnostic tables need the column added.
            updateDBFrom2to3();
        }
    }

    /* ------- DAO Methods ------- */

    public Dao<Hear, Long> getHearDao() {
        if (null == hearDao) {
            try {
                hearDao = getDao(Hear.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return hearDao;
    }

    public Dao<Say, Long> getSayDao() {
        if (null == sayDao) {
            try {
                sayDao = getDao(Say.class);
            } catch (SQLException e) {
            }
        }
        return sayDao;
    }

    public Dao<Diagnostics, Long> getDiagnosticsDao() {
        if (null == diagnosticsDao) {
            try {
                diagnosticsDao = getDao(Diagnostics.class);
            } catch (SQLException e) {
            }
        }
        return diagnosticsDao;
    }

    private void updateDBFrom2to3() {
        try {
            Dao<Diagnostics, Long> diagnosticsDao = getDao(Diagnostics.class);
            // The table name has to match the tableName in Diagnostics. The -1 default matches the
            // entity's defaultValue, so older rows read back as unset.
            diagnosticsDao.executeRaw("ALTER TABLE `diagnostic` ADD COLUMN streamingModeOn INTEGER DEFAULT -1;");
        } catch (SQLException e) {
        }
    }
}
