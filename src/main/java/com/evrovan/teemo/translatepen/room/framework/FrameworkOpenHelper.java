/*
 * Adapts the platform SQLiteOpenHelper to the SupportSQLiteOpenHelper interface. The outer class
 * caches one wrapped writable database until close. The nested helper passes each platform
 * lifecycle hook to the supplied callback with a wrapped database and keeps that wrapper in a
 * one-slot array shared with the corruption handler. After an upgrade or downgrade it reopens the
 * database, and onOpen reaches the callback only on that fresh open.
 */
package com.evrovan.teemo.translatepen.room.framework;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.RequiresApi;

class FrameworkOpenHelper implements SupportSQLiteOpenHelper {
    private final DatabaseHelper helper;
    /**
     * Cached until close and returned for both reading and writing.
     */
    private SupportSQLiteDatabase delegate;

    FrameworkOpenHelper(Context context, String name, SupportSQLiteOpenHelper.Callback callback) {
        this.helper = this.createHelper(context, name, callback);
    }

    /**
     * The slot is created here rather than as a field because the error handler is built inside
     * the super call, where the helper's instance fields cannot yet be used.
     */
    private DatabaseHelper createHelper(Context context, String name,  SupportSQLiteOpenHelper.Callback callback) {
        // single slot shared by the helper and its corruption handler
        SqliteDatabaseWrapper[] dbRef = new SqliteDatabaseWrapper[1];
        return new DatabaseHelper(context, name, dbRef, callback);
    }

    @Override
    @RequiresApi(
            api = 16
    )
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        this.helper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        // The first call opens the database, which can run the create, upgrade or downgrade
        // callbacks. Later calls reuse the cached wrapper.
        if (this.delegate == null) {
            this.delegate = this.helper.getWritableSupportDatabase();
        }

        return this.delegate;
    }

    @Override
    public String getDatabaseName() {
        return this.helper.getDatabaseName();
    }

    // The platform helper hands out the same database for reading as for writing.
    @Override
    public SupportSQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void close() {
        // Closing the helper also clears the shared wrapper slot. Dropping delegate makes the next
        // getWritableDatabase open the database again.
        this.helper.close();
        this.delegate = null;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        final SupportSQLiteOpenHelper.Callback callback;
        final SqliteDatabaseWrapper[] delegates;
        /**
         * Set by onUpgrade and onDowngrade during the platform open and cleared before each open.
         */
        private boolean migrating;

        DatabaseHelper(Context context, String name, final SqliteDatabaseWrapper[] delegates, final SupportSQLiteOpenHelper.Callback callback) {
            super(context, name, null, callback.version, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    // The slot is read only when corruption is reported, so the handler reaches
                    // whichever wrapper is current. Before the first wrap, or after close, the
                    // slot is empty and the callback is not called.
                    SqliteDatabaseWrapper db = delegates[0];
                    if(db != null) {
                        callback.onCorruption(db);
                    }
                }
            });
            this.callback = callback;
            this.delegates = delegates;
        }

        synchronized SupportSQLiteDatabase getWritableSupportDatabase() {
            // Cleared first so that a flag left over from an earlier open cannot force another
            // reopen.
            this.migrating = false;
            SQLiteDatabase db = super.getWritableDatabase();
            // after an upgrade or downgrade, close and open the database again
            if (this.migrating) {
                // close also clears the wrapper slot. On the second open the stored version
                // already equals the target, so no migration runs, migrating stays false and
                // onOpen reaches the callback.
                this.close();
                return this.getWritableSupportDatabase();
            }
            return this.wrapDatabase(db);
        }

        SqliteDatabaseWrapper wrapDatabase(SQLiteDatabase db) {
            // Reuses the wrapper already in the slot, so every hook during one open and the
            // returned database share one object. A new wrapper is made only after close has
            // emptied the slot.
            if(this.delegates[0] == null) {
                SqliteDatabaseWrapper wrappedDb = new SqliteDatabaseWrapper(db);
                this.delegates[0] = wrappedDb;
            }

            return this.delegates[0];
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            this.callback.onCreate(this.wrapDatabase(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.migrating = true;
            this.callback.onUpgrade(this.wrapDatabase(db), oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            this.callback.onConfigure(this.wrapDatabase(db));
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.migrating = true;
            this.callback.onDowngrade(this.wrapDatabase(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Skipped during an open that migrated. The reopen in getWritableSupportDatabase
            // delivers onOpen instead.
            if(!this.migrating) {
                this.callback.onOpen(this.wrapDatabase(db));
            }

        }

        @Override
        public synchronized void close() {
            super.close();
            this.delegates[0] = null;
        }
    }
}
