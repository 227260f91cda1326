/*
 * Creates and upgrades the local SQLite database, which holds a game table of blob values with a
 * priority and an audit table of account, day, event name, count and timestamp rows.
 */
package com.dradaria.da.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "NubiaDa.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, while new installs
     * go straight to onCreate, so onCreate must already build the full current schema.
     */
    private static final int VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS game("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "what char, value BLOB, priority INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS audit("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id char, "
                + "day INTEGER, event_name TEXT, count INTEGER, timestamp INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at a version below 2 get the audit table here, and IF NOT EXISTS keeps the
        // statement harmless if the table is already there.
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS audit("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id char, "
                    + "day INTEGER, event_name TEXT, count INTEGER, timestamp INTEGER);");
        }
    }

}
