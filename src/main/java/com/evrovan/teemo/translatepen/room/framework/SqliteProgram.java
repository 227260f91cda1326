/*
 * Passes each SupportSQLiteProgram call unchanged to a wrapped platform SQLiteProgram, so
 * support-library callers can bind values, clear the bindings and close the program.
 */
package com.evrovan.teemo.translatepen.room.framework;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.database.sqlite.SQLiteProgram;

/**
 * Bind indices are 1-based, as in SQLite, and must stay within the statement's parameter count.
 * The platform program raises an error for an index out of range.
 */
class SqliteProgram implements SupportSQLiteProgram {
    private final SQLiteProgram program;

    SqliteProgram(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        this.program.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        this.program.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    @Override
    public void close() {
        this.program.close();
    }

    @Override
    public void clearBindings() {
        this.program.clearBindings();
    }
}
