/*
 * Opens the favourites database at schema version 3, creates or drops its single FAVOURITE_CHANNEL
 * table, and hands out sessions. SchemaOpenHelper creates the tables when the database is new.
 * DevOpenHelper handles an upgrade by dropping every table and creating it again, so existing rows
 * are lost. Each session receives the DAO configuration registered in the constructor.
 */
package com.zalrotia.toudh.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class FavouriteDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; opening a database stored with a lower version runs onUpgrade.
     */
    public static final int SCHEMA_VERSION = 3;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FavouriteChannelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FavouriteChannelDao.dropTable(db, ifExists);
    }

    public static abstract class SchemaOpenHelper extends SQLiteOpenHelper {
        public SchemaOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version "
                    + SCHEMA_VERSION);
            // onCreate runs only for a new database, so the tables are created without IF NOT
            // EXISTS.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends SchemaOpenHelper {
        public DevOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version "
                    + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when the table is missing, and onCreate then
            // rebuilds it empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public FavouriteDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registering builds the DaoConfig entry that newSession hands to each session.
        registerDaoClass(FavouriteChannelDao.class);
    }

    @Override
    public FavouriteDaoSession newSession() {
        // The default session uses session-scoped identity: within one session, loading the same
        // key returns the same object until the scope is cleared.
        return new FavouriteDaoSession(db, IdentityScopeType.Session,
                daoConfigMap);
    }

    @Override
    public FavouriteDaoSession newSession(IdentityScopeType type) {
        return new FavouriteDaoSession(db, type, daoConfigMap);
    }
}
