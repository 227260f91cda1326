/*
 * Maps Retransmission objects to rows of the Retransmission table through Room adapter and
 * statement objects that are built once in the constructor and reused by every call. The three
 * write paths (insertRetransmission, deleteRetransmission, deleteRetransmissions) each run inside
 * a begin/setSuccessful/end transaction on the shared RoomDatabase, so an exception skips the
 * success mark and the change is rolled back. Reads acquire a pooled RoomSQLiteQuery, bind the
 * user, session or file filters, and copy each cursor row into a new Retransmission in a list,
 * freeing the cursor and query in finally blocks. The short methods at the end forward to these,
 * so behaviour changes made above reach both entry points.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RetransmissionDaoImpl implements RetransmissionDao {
    /**
     * Shared by every adapter and statement below; all transactions and queries in this class run
     * against this one database object.
     */
    private final RoomDatabase database;
    /**
     * Compiled once and reused; each insert binds eight values in the same order as the column
     * list in its INSERT text.
     */
    private final EntityInsertionAdapter<Retransmission> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Retransmission> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<Retransmission> updateAdapter;
    private final SharedSQLiteStatement deleteByUserAndSessionStatement;
    private final SharedSQLiteStatement updateUserIdStatement;

    public RetransmissionDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<Retransmission>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE means an insert that clashes with an existing row on a uniqueness
                // constraint deletes that row first, so adding the same entry twice overwrites it
                // instead of throwing.
                return "INSERT OR REPLACE INTO `Retransmission`(`sessionId`,`fileId`,`createOn`,`start`,`end`,`recognizedIndex`,`userId`,`id`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Retransmission retransmission) {
                // Slots 1 to 6 go through bindLong with no null check, so these getters must
                // always yield a value; only userId and id can be null and get the checks below.
                supportSQLiteStatement.bindLong(1, retransmission.getSessionId());
                supportSQLiteStatement.bindLong(2, retransmission.getFileId());
                supportSQLiteStatement.bindLong(3, retransmission.getCreateOn());
                supportSQLiteStatement.bindLong(4, retransmission.getStart());
                supportSQLiteStatement.bindLong(5, retransmission.getEnd());
                supportSQLiteStatement.bindLong(6, retransmission.getRecognizedIndex());
                // A null userId is stored as SQL NULL, which is exactly the state that
                // getAllRetransmissions selects with "userId is NULL".
                if (retransmission.getUserId() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, retransmission.getUserId());
                }
                if (retransmission.getId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, retransmission.getId());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Retransmission>(roomDatabase) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone; if the entity's id is null, NULL is bound, and
                // since "id = NULL" is never true in SQL the delete removes nothing.
                return "DELETE FROM `Retransmission` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Retransmission retransmission) {
                if (retransmission.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, retransmission.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Retransmission>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict cancel only this statement and undo its
                // changes, raising an error rather than replacing the clashing row as the insert
                // does.
                return "UPDATE OR ABORT `Retransmission` SET `sessionId` = ?,`fileId` = ?,`createOn` = ?,`start` = ?,`end` = ?,`recognizedIndex` = ?,`userId` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Retransmission retransmission) {
                supportSQLiteStatement.bindLong(1, retransmission.getSessionId());
                supportSQLiteStatement.bindLong(2, retransmission.getFileId());
                supportSQLiteStatement.bindLong(3, retransmission.getCreateOn());
                supportSQLiteStatement.bindLong(4, retransmission.getStart());
                supportSQLiteStatement.bindLong(5, retransmission.getEnd());
                supportSQLiteStatement.bindLong(6, retransmission.getRecognizedIndex());
                if (retransmission.getUserId() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, retransmission.getUserId());
                }
                if (retransmission.getId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, retransmission.getId());
                }
                // id is bound twice: slot 8 writes it back as the new value and slot 9 selects the
                // row in the WHERE clause, so the row keeps its id and only the other seven
                // columns change.
                if (retransmission.getId() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, retransmission.getId());
                }
            }
        };
        // Compiled once and handed out through acquire/release; if the statement is already in
        // use, Room compiles a separate one instead of rebinding the shared copy under another
        // caller.
        this.deleteByUserAndSessionStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM Retransmission WHERE userId = ?  AND sessionId = ?";
            }
        };
        this.updateUserIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Retransmission SET id=? And userId=?";
            }
        };
    }

    /**
     * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
     * back, so a failed insert leaves the table unchanged.
     */
    @Override
    public void insertRetransmission(Retransmission retransmission) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(retransmission);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * handle binds the entity's id into the DELETE and runs it; the transaction wrapper gives the
     * same roll-back-on-exception rule as insertRetransmission.
     */
    @Override
    public void deleteRetransmission(Retransmission retransmission) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(retransmission);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteRetransmissions(String userId, int sessionId) {
        // Acquired before the transaction and released only in the finally block after
        // endTransaction, so the shared statement is returned even when binding or execution
        // throws.
        SupportSQLiteStatement acquire = this.deleteByUserAndSessionStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null userId binds SQL NULL, and because "userId = NULL" matches no row, passing
            // null deletes nothing rather than the rows whose userId is null.
            if (userId == null) {
                acquire.bindNull(1);
            } else {
                acquire.bindString(1, userId);
            }
            // Placeholder order is userId then sessionId, matching the DELETE text; the int
            // sessionId widens to long for bindLong.
            acquire.bindLong(2, sessionId);
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByUserAndSessionStatement.release(acquire);
        }
    }

    /**
     * Returns one user's rows for one session, sorted by start ascending: stored starts 300, 100,
     * 200 come back as 100, 200, 300. A null userId gives an empty list for the same
     * NULL-comparison reason as deleteRetransmissions.
     */
    @Override
    public List<Retransmission> getRetransmissions(String userId, int sessionId) {
        // The second argument is the count of ? slots in the SQL and must match the bind calls
        // that follow.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Retransmission WHERE userId = ?  AND sessionId = ? ORDER by start ASC", 2);
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        statement.bindLong(2, sessionId);
        Cursor cursor = this.database.query(statement);
        try {
            // Column positions are looked up once by name before the loop; getColumnIndexOrThrow
            // throws if a column is missing instead of reading the wrong position.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("sessionId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("createOn");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("start");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("end");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("recognizedIndex");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("id");
            // Presized to the cursor's row count; with no matching rows the loop never runs and an
            // empty list, not null, is returned.
            List<Retransmission> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Constructor arguments follow the table order: sessionId and fileId read as int,
                // createOn, start, end and recognizedIndex as long, then userId and id as strings
                // that come back null for NULL cells.
                arrayList.add(new Retransmission(cursor.getInt(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getLong(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8)));
            }
            return arrayList;
        } finally {
            // Closing the cursor and releasing the pooled query in finally frees both whether the
            // loop finishes or throws; the query object must not be touched after release.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Same read as getRetransmissions, narrowed to a single fileId; the three slots are bound as
     * userId, sessionId, fileId to match the placeholder order.
     */
    @Override
    public List<Retransmission> getRetransmissionsByRange(String userId, int sessionId, int fileId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Retransmission WHERE userId = ?  AND sessionId = ? AND fileId = ? ORDER by start ASC", 3);
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        statement.bindLong(2, sessionId);
        statement.bindLong(3, fileId);
        Cursor cursor = this.database.query(statement);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("sessionId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("createOn");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("start");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("end");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("recognizedIndex");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("id");
            List<Retransmission> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Retransmission(cursor.getInt(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getLong(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8)));
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Takes no arguments and uses IS NULL, which does match NULL cells, so it returns exactly the
     * rows stored without a userId; with no ORDER BY the row order is whatever SQLite yields.
     */
    @Override
    public List<Retransmission> getAllRetransmissions() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Retransmission WHERE userId is NULL ", 0);
        Cursor cursor = this.database.query(statement);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("sessionId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("createOn");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("start");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("end");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("recognizedIndex");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("id");
            List<Retransmission> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Retransmission(cursor.getInt(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getLong(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8)));
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Filters on userId only, across every session and with no ordering; a null userId returns an
     * empty list because "userId = NULL" is never true.
     */
    @Override
    public List<Retransmission> getRetransmissionsBySession(String userId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Retransmission WHERE userId = ? ", 1);
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        Cursor cursor = this.database.query(statement);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("sessionId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("createOn");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("start");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("end");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("recognizedIndex");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("id");
            List<Retransmission> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Retransmission(cursor.getInt(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getLong(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8)));
            }
            return arrayList;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * From here on each method only forwards to a transactional write or a query above, so changes
     * to those methods carry over to these.
     */
    @Override
    public void addNew(Retransmission item) {
        insertRetransmission(item);
    }

    @Override
    public void remove(Retransmission item) {
        deleteRetransmission(item);
    }

    @Override
    public void removeBySessionId(String userId, int sessionId) {
        deleteRetransmissions(userId, sessionId);
    }

    /**
     * This three-argument overload goes to getRetransmissionsByRange, while the two-argument
     * getRetransmissions above runs its own session-wide query.
     */
    @Override
    public List<Retransmission> getRetransmissions(String userId, int sessionId, int fileId) {
        return getRetransmissionsByRange(userId, sessionId, fileId);
    }

    /**
     * Returns only rows whose userId is NULL, by way of getAllRetransmissions, not every row in
     * the table.
     */
    @Override
    public List<Retransmission> getAllExistedRetransmission() {
        return getAllRetransmissions();
    }
}
