/*
 * Adds statement execution to the binding wrapper, passing each execute and simple-query call to
 * the same platform SQLiteStatement that the parent binds values into.
 */
package com.evrovan.teemo.translatepen.room.framework;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.sqlite.SQLiteStatement;

class SqliteStatement extends SqliteProgram implements SupportSQLiteStatement {
    /**
     * Kept as its SQLiteStatement type because the parent holds it only as a program, which has no
     * execute methods.
     */
    private final SQLiteStatement statement;

    SqliteStatement(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    /**
     * Returns the number of rows changed by an UPDATE or DELETE, which is the value the DAO's
     * shared statements get back.
     */
    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }

    @Override
    public void execute() {
        this.statement.execute();
    }

    @Override
    public long simpleQueryForLong() {
        return this.statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return this.statement.simpleQueryForString();
    }
}
