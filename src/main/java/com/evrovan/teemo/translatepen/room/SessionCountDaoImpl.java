/*
 * Publishes three live counts for one user, each a COUNT over the UNION of remote ids taken from
 * the Session table and the record table under different status filters. Each method acquires a
 * pooled two-slot query, binds the same userId into both halves, and wraps it in a
 * ComputableLiveData whose compute runs the query on a background executor. On the first compute
 * it registers a weak invalidation observer on both tables, so a later write to Session or record
 * calls invalidate and the count is recomputed for active observers. The bound query stays with
 * the LiveData for its whole life and goes back to the pool only in finalize.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Set;

public class SessionCountDaoImpl implements SessionRecordProxy {
    /**
     * The only state; every query and invalidation observer created below is tied to this
     * database.
     */
    private final RoomDatabase database;

    public SessionCountDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
    }

    /**
     * Counts Session rows that are not of type 'Memo' and are Synchronized or Finish, together
     * with every record row, for one user. UNION drops duplicate ids, so Session ids 5 and 7 plus
     * record ids 7 and 9 form {5, 7, 9} and the count is 3, not 4.
     */
    @Override
    public LiveData<Integer> observeRecordCount(String userId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select COUNT(*) from (select remoteId as remoteId from Session WHERE type != 'Memo' AND (syncStatus =='Synchronized' OR syncStatus =='Finish') AND userId = ? union select remote_id as remoteId from record WHERE userId = ?)", 2);
        // The same userId fills both placeholders, one per half of the UNION; a null userId makes
        // both "= NULL" tests fail, so the count is 0.
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        if (userId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, userId);
        }
        return new ComputableLiveData<Integer>() {
            // Held in a field because addWeakObserver keeps only a weak reference; without this
            // strong reference the observer could be collected and updates would stop.
            private InvalidationTracker.Observer observer;

            @Override
            protected void finalize() {
                // The query must stay bound while compute can still run, so it is released back to
                // the pool only when this object is finalized.
                statement.release();
            }

            protected Integer queryCount() {
                // Registered lazily on the first compute, which runs off the main thread, and only
                // once per LiveData because later calls see the field set.
                if (this.observer == null) {
                    // Watches both tables read by the UNION; a write to either one marks this
                    // count stale.
                    this.observer = new InvalidationTracker.Observer("Session", "record") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> set) {
                            // invalidate schedules compute again, so the LiveData receives a fresh
                            // count after any change to Session or record.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    Integer num = null;
                    // COUNT(*) always yields exactly one non-null row, so num is normally the
                    // count; it stays null only if the cursor has no first row or that cell is
                    // NULL.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        num = cursor.getInt(0);
                    }
                    return num;
                } finally {
                    // Closed in finally so each recompute frees its cursor even if reading throws;
                    // the query itself stays bound for the next run.
                    cursor.close();
                }
            }

            @Override
            protected Integer compute() {
                return queryCount();
            }
        }.getLiveData();
    }

    /**
     * Counts, for one user, Shorthand Session rows that are Transferred or Transferring and
     * Synchronized or Finish, together with record rows whose transfer_state is
     * RTS_TRANSFER_FINISHED; UNION merges ids found in both tables into one.
     */
    @Override
    public LiveData<Integer> observePendingCount(String userId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select COUNT(*) from (select remoteId as remoteId from Session WHERE (transferStatus =='Transferred' OR transferStatus =='Transferring') AND (syncStatus =='Synchronized' OR syncStatus =='Finish' ) AND type = 'Shorthand' AND userId = ? union select remote_id as remoteId from record WHERE transfer_state == 'RTS_TRANSFER_FINISHED' AND userId = ?)", 2);
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        if (userId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, userId);
        }
        return new ComputableLiveData<Integer>() {
            private InvalidationTracker.Observer observer;
            @Override
            protected void finalize() {
                statement.release();
            }

            // Same lazy observer registration and single-row COUNT read as in observeRecordCount;
            // only the SQL differs.
            protected Integer queryCount() {
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("Session", "record") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> set) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    Integer num = null;
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        num = cursor.getInt(0);
                    }
                    return num;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected Integer compute() {
                return queryCount();
            }
        }.getLiveData();
    }

    /**
     * Counts, for one user, Synchronized Shorthand Session rows whose transferStatus is none of
     * Transferring, Transferred or Order and whose recordType differs from one fixed value,
     * together with record rows not yet RTS_TRANSFER_FINISHED.
     */
    @Override
    public LiveData<Integer> observeFailedCount(String userId) {
        // A != test against a NULL cell is not true in SQL, so rows with NULL transferStatus,
        // recordType or transfer_state are left out of this count.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("select COUNT(*) from (select remoteId as remoteId from Session WHERE transferStatus !='Transferring' AND transferStatus !='Transferred'  AND transferStatus!='Order' AND syncStatus == 'Synchronized' AND recordType!= '音乐' AND type = 'Shorthand' AND userId = ? union select remote_id as remoteId from record WHERE transfer_state != 'RTS_TRANSFER_FINISHED' AND userId = ?)", 2);
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        if (userId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, userId);
        }
        return new ComputableLiveData<Integer>() {
            private InvalidationTracker.Observer observer;
            @Override
            protected void finalize() {
                statement.release();
            }

            // Reads the count the same way as the other two methods; the observer on Session and
            // record triggers a recompute on any write to either table.
            protected Integer queryCount() {
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("Session", "record") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> set) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    Integer num = null;
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        num = cursor.getInt(0);
                    }
                    return num;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected Integer compute() {
                return queryCount();
            }
        }.getLiveData();
    }
}
