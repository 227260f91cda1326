/*
 * Stores, deletes and reads Emphasis rows through Room, grouped by the record_id column.
 * insertEmphases binds each Emphasis's six fields to a shared INSERT OR REPLACE statement inside
 * one transaction. deleteEmphases reuses a pooled DELETE statement. queryEmphases maps each cursor
 * row back into a new Emphasis in ascending start order. Each method opens and closes its own
 * transaction or cursor on the RoomDatabase given to the constructor, so no call order between
 * them is needed.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EmphasisDaoImpl implements EmphasisDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfEmphasis;
    private final SharedSQLiteStatement __deletionStatement;

    public EmphasisDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Bind positions 1 to 6 follow the column list in createQuery, and the two must change
        // together or values land in the wrong columns. Nullable string fields are bound as SQL
        // NULL when absent, while id and start are bound as integers without a null check.
        this.__insertionAdapterOfEmphasis = new EntityInsertionAdapter<Emphasis>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Emphasis value) {
                if (value.getRecordId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getRecordId());
                }
                stmt.bindLong(2, value.getId());
                if (value.getPointTime() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPointTime());
                }
                if (value.getSentenceIds() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSentenceIds());
                }
                stmt.bindLong(5, value.getStart());
                if (value.getEmphasisId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEmphasisId());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes with an existing one on a unique constraint
                // overwrite it instead of failing, so inserting the same emphasis again updates
                // it.
                return "INSERT OR REPLACE INTO `Emphasis`(`record_id`,`id`,`point_time`,`sentence_ids`,`start`,`emphasisId`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.__deletionStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Emphasis WHERE  record_id = ?";
            }
        };
    }

    @Override
    public void insertEmphases(List<Emphasis> list) {
        // One transaction covers the whole list, so the batch is all-or-nothing: if any row
        // throws, endTransaction runs without setTransactionSuccessful and every row of the batch
        // is rolled back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEmphasis.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteEmphases(String recordId) {
        // The statement comes from a shared holder and is handed back in the finally block, after
        // the transaction ends, so later deletes can reuse it even when this one fails.
        SupportSQLiteStatement acquire = this.__deletionStatement.acquire();
        this.__db.beginTransaction();
        try {
            // A null recordId binds NULL, and because NULL = NULL is not true in SQL, nothing is
            // deleted in that case.
            if (recordId == null) {
                acquire.bindNull(1);
            } else {
                acquire.bindString(1, recordId);
            }
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deletionStatement.release(acquire);
        }
    }

    @Override
    public List<Emphasis> queryEmphases(String recordId) {
        // The 1 is the number of bind arguments. Rows come back sorted ascending by start, so
        // starts 30, 5 and 12 are returned as 5, 12, 30. A null recordId matches no rows and gives
        // an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Emphasis WHERE  record_id = ? ORDER BY start", 1);
        if (recordId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, recordId);
        }
        Cursor cursor = this.__db.query(_statement);
        try {
            // Column indexes are looked up once before the loop, and getColumnIndexOrThrow throws
            // if a column is missing from the result.
            int _cursorIndexOfRecordId = cursor.getColumnIndexOrThrow("record_id");
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPointTime = cursor.getColumnIndexOrThrow("point_time");
            int _cursorIndexOfSentenceIds = cursor.getColumnIndexOrThrow("sentence_ids");
            int _cursorIndexOfStart = cursor.getColumnIndexOrThrow("start");
            int _cursorIndexOfEmphasisId = cursor.getColumnIndexOrThrow("emphasisId");
            List<Emphasis> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _tmpRecordId = cursor.getString(_cursorIndexOfRecordId);
                _result.add(new Emphasis(_tmpRecordId, cursor.getInt(_cursorIndexOfId), cursor.getString(_cursorIndexOfPointTime), cursor.getString(_cursorIndexOfSentenceIds), cursor.getInt(_cursorIndexOfStart), cursor.getString(_cursorIndexOfEmphasisId)));
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both happen even when mapping
            // throws; the query object must not be used after release.
            cursor.close();
            _statement.release();
        }
    }
}
