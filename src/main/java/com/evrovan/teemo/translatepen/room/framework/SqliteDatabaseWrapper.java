/*
 * Adapts a platform SQLiteDatabase to the SupportSQLiteDatabase interface. Most methods pass one
 * call straight to the wrapped database. Queries are the exception: they build their cursor
 * through a custom factory, so the arguments of a SupportSQLiteQuery are bound onto the platform
 * SQLiteQuery through SqliteProgram. Delete and update build their SQL text themselves, then bind
 * arguments on a statement from compileStatement. Transactions belong to the wrapped database, so
 * each begin must be paired with an endTransaction as the platform requires, with
 * setTransactionSuccessful called first when the work should be kept.
 */
package com.evrovan.teemo.translatepen.room.framework;

import android.arch.persistence.db.SimpleSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import java.util.List;
import java.util.Locale;

/**
 * The SupportSQLiteDatabase that FrameworkOpenHelper hands out: each call goes to the platform
 * SQLiteDatabase it wraps. Queries bind their arguments through SqliteProgram.
 */
class SqliteDatabaseWrapper implements SupportSQLiteDatabase {
    /**
     * Indexed by the SQLiteDatabase CONFLICT_* constants (NONE 0, ROLLBACK 1, ABORT 2, FAIL 3,
     * IGNORE 4, REPLACE 5), so the order must match them; a conflictAlgorithm outside 0..5 makes
     * update throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] CONFLICT = {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};
    private final SQLiteDatabase db;

    SqliteDatabaseWrapper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * delete and update also get their statements here, so they run as SqliteStatement wrappers
     * around platform statements.
     */
    @Override public SupportSQLiteStatement compileStatement(String sql) { return new SqliteStatement(db.compileStatement(sql)); }
    @Override public void beginTransaction() { db.beginTransaction(); }
    @Override public void beginTransactionNonExclusive() { db.beginTransactionNonExclusive(); }
    @Override public void beginTransactionWithListener(SQLiteTransactionListener listener) { db.beginTransactionWithListener(listener); }
    @Override public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener listener) { db.beginTransactionWithListenerNonExclusive(listener); }
    @Override public void endTransaction() { db.endTransaction(); }
    @Override public void setTransactionSuccessful() { db.setTransactionSuccessful(); }
    @Override public boolean inTransaction() { return db.inTransaction(); }
    @Override public boolean isDbLockedByCurrentThread() { return db.isDbLockedByCurrentThread(); }
    @Override public boolean yieldIfContendedSafely() { return db.yieldIfContendedSafely(); }
    @Override public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) { return db.yieldIfContendedSafely(sleepAfterYieldDelay); }
    @Override public int getVersion() { return db.getVersion(); }
    @Override public void setVersion(int version) { db.setVersion(version); }
    @Override public long getMaximumSize() { return db.getMaximumSize(); }
    @Override public long setMaximumSize(long numBytes) { return db.setMaximumSize(numBytes); }
    @Override public long getPageSize() { return db.getPageSize(); }
    @Override public void setPageSize(long numBytes) { db.setPageSize(numBytes); }
    @Override public Cursor query(String sql) { return query(new SimpleSQLiteQuery(sql)); }
    @Override public Cursor query(String sql, Object[] bindArgs) { return query(new SimpleSQLiteQuery(sql, bindArgs)); }
    /**
     * Runs with no cancellation signal.
     */
    @Override public Cursor query(SupportSQLiteQuery query) { return query(query, null); }

    @Override
    public Cursor query(final SupportSQLiteQuery query, CancellationSignal signal) {
        // The factory runs when the platform creates the cursor, and that is where bindTo puts the
        // query's arguments onto the SQLiteQuery. The empty selectionArgs array hands nothing to
        // the platform's own binding. For example, SimpleSQLiteQuery("SELECT * FROM t WHERE id=?",
        // {"a"}) gets "a" bound at index 1 inside newCursor.
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery sqliteQuery) {
                query.bindTo(new SqliteProgram(sqliteQuery));
                return new SQLiteCursor(driver, editTable, sqliteQuery);
            }
        }, query.getSql(), new String[0], null, signal);
    }

    /**
     * conflictAlgorithm goes to the platform unchanged, so it must be one of its CONFLICT_*
     * values; the result is the platform's new row ID.
     */
    @Override public long insert(String table, int conflictAlgorithm, ContentValues values) { return db.insertWithOnConflict(table, null, values, conflictAlgorithm); }

    @Override
    public int delete(String table, String whereClause, Object[] whereArgs) {
        // A null or empty whereClause leaves out WHERE and deletes every row of the table;
        // whereArgs fill the clause's ? placeholders in order.
        SupportSQLiteStatement statement = compileStatement("DELETE FROM " + table + (whereClause == null || whereClause.isEmpty() ? "" : " WHERE " + whereClause));
        SimpleSQLiteQuery.bind(statement, whereArgs);
        return statement.executeUpdateDelete();
    }

    @Override
    public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs) {
        // The table name and column names are pasted into the SQL as given.
        StringBuilder sql = new StringBuilder("UPDATE ").append(CONFLICT[conflictAlgorithm]).append(table).append(" SET ");
        // The value arguments come first and whereArgs follow them, matching the placeholder
        // order. For example, values {name="x"}, whereClause "id=?" and whereArgs {7} give "UPDATE
        // t SET name=? WHERE id=?" with args {"x", 7}.
        Object[] args = new Object[values.size() + (whereArgs == null ? 0 : whereArgs.length)];
        int i = 0;
        for (String column : values.keySet()) {
            // i is both the comma flag and the next free slot in args.
            sql.append(i > 0 ? "," : "").append(column).append("=?");
            args[i++] = values.get(column);
        }
        if (whereArgs != null) System.arraycopy(whereArgs, 0, args, i, whereArgs.length);
        if (whereClause != null && !whereClause.isEmpty()) sql.append(" WHERE ").append(whereClause);
        SupportSQLiteStatement statement = compileStatement(sql.toString());
        // Binds each argument by its runtime type, in order, starting at index 1.
        SimpleSQLiteQuery.bind(statement, args);
        return statement.executeUpdateDelete();
    }

    @Override public void execSQL(String sql) { db.execSQL(sql); }
    @Override public void execSQL(String sql, Object[] bindArgs) { db.execSQL(sql, bindArgs); }
    @Override public boolean isReadOnly() { return db.isReadOnly(); }
    @Override public boolean isOpen() { return db.isOpen(); }
    @Override public boolean needUpgrade(int newVersion) { return db.needUpgrade(newVersion); }
    @Override public String getPath() { return db.getPath(); }
    @Override public void setLocale(Locale locale) { db.setLocale(locale); }
    @Override public void setMaxSqlCacheSize(int cacheSize) { db.setMaxSqlCacheSize(cacheSize); }
    @Override public void setForeignKeyConstraintsEnabled(boolean enable) { db.setForeignKeyConstraintsEnabled(enable); }
    @Override public boolean enableWriteAheadLogging() { return db.enableWriteAheadLogging(); }
    @Override public void disableWriteAheadLogging() { db.disableWriteAheadLogging(); }
    @Override public boolean isWriteAheadLoggingEnabled() { return db.isWriteAheadLoggingEnabled(); }
    @Override public List<Pair<String, String>> getAttachedDbs() { return db.getAttachedDbs(); }
    @Override public boolean isDatabaseIntegrityOk() { return db.isDatabaseIntegrityOk(); }
    @Override public void close() { db.close(); }
}
