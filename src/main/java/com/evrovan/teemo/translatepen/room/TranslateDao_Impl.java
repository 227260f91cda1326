/*
 * Maps Translate rows to and from SQLite for the TranslateDao interface over one RoomDatabase. The
 * constructor prepares insert, delete and update adapters and a shared userId update statement.
 * Each write method runs its one statement inside a transaction, so a thrown error rolls the
 * change back. Most read methods bind a user id and other filters to a pooled RoomSQLiteQuery,
 * walk the cursor and rebuild each Translate from its thirteen columns. The three LiveData methods
 * keep their bound query and re-run it whenever the invalidation tracker reports a change to the
 * Translate table; the other reads run once and release the query straight away.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The unchecked suppression covers the raw adapter field types, whose insert and handle calls
 * receive Translate values without a type argument.
 */
@SuppressWarnings("unchecked")
public class TranslateDao_Impl implements TranslateDao {
    /**
     * Database that every statement, transaction and query in this class runs against; the
     * adapters and the shared statement are all created on it, so they belong to this one
     * instance.
     */
    private final RoomDatabase __db;
    /**
     * Insert adapter used by addNew. Its SQL is INSERT OR REPLACE, so a Translate that clashes
     * with an existing row on a primary key or unique constraint replaces that row instead of
     * failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfTranslate;
    /**
     * Delete adapter used by remove. It matches rows by id only, so every other field of the
     * passed Translate is ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTranslate;
    /**
     * Update adapter used by update. It rewrites every column of the row whose id equals the
     * entity's id.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfTranslate;
    /**
     * Statement reused between calls to updateExistedDatabase through acquire and release, so its
     * SQL is not rebuilt on every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateExistedDatabase;

    /**
     * Builds all write helpers up front. Each one only holds its SQL and binding logic; nothing is
     * run against the database here.
     */
    public TranslateDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTranslate = new EntityInsertionAdapter<Translate>(__db) {
            @Override
            public String createQuery() {
                // The thirteen placeholders map one to one, in order, to the column list, and bind
                // must use the same positions. Adding or reordering a column means changing both
                // the list and every index in bind.
                return "INSERT OR REPLACE INTO `Translate`(`deviceId`,`remoteId`,`sessionRemoteId`,`createOn`,`from`,`to`,`fromLanguage`,`toLanguage`,`isSource`,`tts`,`translateSessionId`,`userId`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Translate value) {
                if (value.getDeviceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDeviceId());
                }
                // remoteId, sessionRemoteId and createOn are all bound as 64-bit integers,
                // whatever their Java type, so an int getter is widened.
                stmt.bindLong(2, value.getRemoteId());
                stmt.bindLong(3, value.getSessionRemoteId());
                stmt.bindLong(4, value.getCreateOn());
                if (value.getFrom() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFrom());
                }
                if (value.getTo() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTo());
                }
                if (value.getFromLanguage() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFromLanguage());
                }
                if (value.getToLanguage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getToLanguage());
                }
                // isSource is stored as an integer column and bound with bindLong like the other
                // numbers.
                stmt.bindLong(9, value.isSource());
                if (value.getTts() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTts());
                }
                stmt.bindLong(11, value.getTranslateSessionId());
                if (value.getUserId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserId());
                }
                // id goes last, at position 13, matching its place at the end of the column list.
                if (value.getId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getId());
                }
            }
        };
        this.__deletionAdapterOfTranslate = new EntityDeletionOrUpdateAdapter<Translate>(__db) {
            @Override
            public String createQuery() {
                // A null id binds NULL, and `id = NULL` is never true in SQL, so removing a
                // Translate that has no id deletes nothing.
                return "DELETE FROM `Translate` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Translate value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfTranslate = new EntityDeletionOrUpdateAdapter<Translate>(__db) {
            @Override
            public String createQuery() {
                // Positions 1 to 13 set every column, id included, and position 14 feeds the WHERE
                // clause. Both get the same id, so the row keeps its id and only the other columns
                // change.
                return "UPDATE OR ABORT `Translate` SET `deviceId` = ?,`remoteId` = ?,`sessionRemoteId` = ?,`createOn` = ?,`from` = ?,`to` = ?,`fromLanguage` = ?,`toLanguage` = ?,`isSource` = ?,`tts` = ?,`translateSessionId` = ?,`userId` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Translate value) {
                if (value.getDeviceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDeviceId());
                }
                stmt.bindLong(2, value.getRemoteId());
                stmt.bindLong(3, value.getSessionRemoteId());
                stmt.bindLong(4, value.getCreateOn());
                if (value.getFrom() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFrom());
                }
                if (value.getTo() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTo());
                }
                if (value.getFromLanguage() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFromLanguage());
                }
                if (value.getToLanguage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getToLanguage());
                }
                stmt.bindLong(9, value.isSource());
                if (value.getTts() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTts());
                }
                stmt.bindLong(11, value.getTranslateSessionId());
                if (value.getUserId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserId());
                }
                if (value.getId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getId());
                }
                // Second binding of the same id, this time for the WHERE clause. A null id matches
                // no row, so the update then changes nothing.
                if (value.getId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getId());
                }
            }
        };
        // The shared statement has no bind method of its own; updateExistedDatabase binds fresh
        // arguments each time it acquires it.
        this.__preparedStmtOfUpdateExistedDatabase = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The query text names userId first but refers to it as ?2, so the binding code
                // can keep id at position 1.
                String _query = "UPDATE Translate SET userId=?2 WHERE id=?1";
                return _query;
            }
        };
    }

    @Override
    public void addNew(Translate translate) {
        __db.beginTransaction();
        try {
            // insert binds translate through the adapter's bind method and executes the statement
            // at once.
            __insertionAdapterOfTranslate.insert(translate);
            // Marks the transaction for commit. It must come after the statement, because
            // endTransaction commits only when this was called.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void remove(Translate translate) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfTranslate.handle(translate);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Translate translate) {
        __db.beginTransaction();
        try {
            __updateAdapterOfTranslate.handle(translate);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateExistedDatabase(String id, String userId) {
        // Acquired before the transaction and released in the finally block after it ends, so the
        // statement goes back for reuse even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExistedDatabase.acquire();
        __db.beginTransaction();
        try {
            // Parameter 1 takes id and parameter 2 takes userId, matching the numbered
            // placeholders ?1 and ?2 in the query text.
            if (id == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, id);
            }
            if (userId == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, userId);
            }
            // The affected-row count returned here is not used; an unknown id just updates zero
            // rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateExistedDatabase.release(_stmt);
        }
    }

    @Override
    public List<Translate> getBySessionId(String userId, long sessionRemoteId) {
        // A null userId binds NULL, and `userId = NULL` never matches, so a null user gives an
        // empty list rather than the rows that have no user. getAllExistedTranslate uses IS NULL
        // to reach those rows.
        final String _sql = "SELECT * FROM Translate WHERE userId = ?  AND sessionRemoteId = ?";
        // Takes a pooled query object sized for two arguments. It must be released once the cursor
        // is done, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionRemoteId);
        // The query runs here, on the calling thread, and the whole result is read before the
        // method returns.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so a renamed column fails here instead of reading the
            // wrong value.
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
            final int _cursorIndexOfSessionRemoteId = _cursor.getColumnIndexOrThrow("sessionRemoteId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            final int _cursorIndexOfFromLanguage = _cursor.getColumnIndexOrThrow("fromLanguage");
            final int _cursorIndexOfToLanguage = _cursor.getColumnIndexOrThrow("toLanguage");
            final int _cursorIndexOfIsSource = _cursor.getColumnIndexOrThrow("isSource");
            final int _cursorIndexOfTts = _cursor.getColumnIndexOrThrow("tts");
            final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            // The capacity comes from the row count, so the list never has to grow while it fills.
            final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
            // moveToNext starts before the first row, so an empty result skips the loop and
            // returns an empty list, never null.
            while(_cursor.moveToNext()) {
                final Translate _item;
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final int _tmpRemoteId;
                _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
                final int _tmpSessionRemoteId;
                _tmpSessionRemoteId = _cursor.getInt(_cursorIndexOfSessionRemoteId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final String _tmpFrom;
                _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                final String _tmpTo;
                _tmpTo = _cursor.getString(_cursorIndexOfTo);
                final String _tmpFromLanguage;
                _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
                final String _tmpToLanguage;
                _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
                final int _tmpIsSource;
                _tmpIsSource = _cursor.getInt(_cursorIndexOfIsSource);
                final String _tmpTts;
                _tmpTts = _cursor.getString(_cursorIndexOfTts);
                final long _tmpTranslateSessionId;
                _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                // Arguments are passed in the order the columns were read, which is also the
                // column order of the insert statement.
                _item = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool. Both steps
            // happen even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Translate>> getLiveBySessionId(String userId, long sessionRemoteId) {
        final String _sql = "SELECT * FROM Translate WHERE userId = ?  AND sessionRemoteId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionRemoteId);
        // ComputableLiveData runs compute on a background executor when the LiveData becomes
        // active, and again after each invalidate, then posts the list to observers.
        return new ComputableLiveData<List<Translate>>() {
            // Kept in a field so the holder keeps a strong reference to the observer, while the
            // tracker holds it only weakly.
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Translate> compute() {
                // Only the first compute registers the observer. Later runs reuse it, so repeated
                // invalidations never stack duplicate observers.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("Translate") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to the Translate table marks this result stale and
                            // schedules a new compute, including writes from this class's own
                            // methods. The set of changed tables is not checked.
                            invalidate();
                        }
                    };
                    // A weak observer lets the tracker drop it once this LiveData is no longer
                    // referenced, so no unregister call is needed.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The same bound _statement runs on every compute, which is why the finally block
                // below does not release it.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
                    final int _cursorIndexOfSessionRemoteId = _cursor.getColumnIndexOrThrow("sessionRemoteId");
                    final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
                    final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                    final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                    final int _cursorIndexOfFromLanguage = _cursor.getColumnIndexOrThrow("fromLanguage");
                    final int _cursorIndexOfToLanguage = _cursor.getColumnIndexOrThrow("toLanguage");
                    final int _cursorIndexOfIsSource = _cursor.getColumnIndexOrThrow("isSource");
                    final int _cursorIndexOfTts = _cursor.getColumnIndexOrThrow("tts");
                    final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Translate _item;
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        final int _tmpRemoteId;
                        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
                        final int _tmpSessionRemoteId;
                        _tmpSessionRemoteId = _cursor.getInt(_cursorIndexOfSessionRemoteId);
                        final long _tmpCreateOn;
                        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                        final String _tmpFrom;
                        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                        final String _tmpTo;
                        _tmpTo = _cursor.getString(_cursorIndexOfTo);
                        final String _tmpFromLanguage;
                        _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
                        final String _tmpToLanguage;
                        _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
                        final int _tmpIsSource;
                        _tmpIsSource = _cursor.getInt(_cursorIndexOfIsSource);
                        final String _tmpTts;
                        _tmpTts = _cursor.getString(_cursorIndexOfTts);
                        final long _tmpTranslateSessionId;
                        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the query object has to survive
                    // for the next invalidation.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<Translate>> getLiveAllTranslate(String userId) {
        final String _sql = "SELECT * FROM Translate WHERE userId = ? ";
        // One argument slot, filled with userId below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return new ComputableLiveData<List<Translate>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Translate> compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("Translate") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // Same weak registration as in getLiveBySessionId; the field above is what
                    // keeps the observer reachable.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Re-runs the query with the userId bound when getLiveAllTranslate was called.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
                    final int _cursorIndexOfSessionRemoteId = _cursor.getColumnIndexOrThrow("sessionRemoteId");
                    final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
                    final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                    final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                    final int _cursorIndexOfFromLanguage = _cursor.getColumnIndexOrThrow("fromLanguage");
                    final int _cursorIndexOfToLanguage = _cursor.getColumnIndexOrThrow("toLanguage");
                    final int _cursorIndexOfIsSource = _cursor.getColumnIndexOrThrow("isSource");
                    final int _cursorIndexOfTts = _cursor.getColumnIndexOrThrow("tts");
                    final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Translate _item;
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        final int _tmpRemoteId;
                        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
                        final int _tmpSessionRemoteId;
                        _tmpSessionRemoteId = _cursor.getInt(_cursorIndexOfSessionRemoteId);
                        final long _tmpCreateOn;
                        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                        final String _tmpFrom;
                        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                        final String _tmpTo;
                        _tmpTo = _cursor.getString(_cursorIndexOfTo);
                        final String _tmpFromLanguage;
                        _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
                        final String _tmpToLanguage;
                        _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
                        final int _tmpIsSource;
                        _tmpIsSource = _cursor.getInt(_cursorIndexOfIsSource);
                        final String _tmpTts;
                        _tmpTts = _cursor.getString(_cursorIndexOfTts);
                        final long _tmpTranslateSessionId;
                        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Example: with translateSessionId 7 and createOn 1000, a row in session 3 created at 1500 is
     * included, a row in session 3 created at exactly 1000 is not, because the comparison is
     * strict, and a row in session 7 created at 200 is included.
     */
    @Override
    public LiveData<List<Translate>> getLiveByIdOrTime(String userId, long translateSessionId,
                                                       long createOn) {
        // userId always filters; a row matches when it is in the session or was created after createOn.
        final String _sql = "SELECT * FROM Translate WHERE userId = ?  AND (translateSessionId = ?  or createOn > ?)";
        // Three argument slots, bound in order: userId, then translateSessionId, then createOn.
        // The placeholders are unnumbered, so this order must follow their order in the SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, translateSessionId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, createOn);
        return new ComputableLiveData<List<Translate>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Translate> compute() {
                if (_observer == null) {
                    // The observer is keyed to the Translate table alone, so changes to other
                    // tables do not refresh this list.
                    _observer = new InvalidationTracker.Observer("Translate") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Each recompute uses the createOn bound at call time, so the time cut-off does
                // not move forward between refreshes.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
                    final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
                    final int _cursorIndexOfSessionRemoteId = _cursor.getColumnIndexOrThrow("sessionRemoteId");
                    final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
                    final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
                    final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
                    final int _cursorIndexOfFromLanguage = _cursor.getColumnIndexOrThrow("fromLanguage");
                    final int _cursorIndexOfToLanguage = _cursor.getColumnIndexOrThrow("toLanguage");
                    final int _cursorIndexOfIsSource = _cursor.getColumnIndexOrThrow("isSource");
                    final int _cursorIndexOfTts = _cursor.getColumnIndexOrThrow("tts");
                    final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Translate _item;
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        final int _tmpRemoteId;
                        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
                        final int _tmpSessionRemoteId;
                        _tmpSessionRemoteId = _cursor.getInt(_cursorIndexOfSessionRemoteId);
                        final long _tmpCreateOn;
                        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                        final String _tmpFrom;
                        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                        final String _tmpTo;
                        _tmpTo = _cursor.getString(_cursorIndexOfTo);
                        final String _tmpFromLanguage;
                        _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
                        final String _tmpToLanguage;
                        _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
                        final int _tmpIsSource;
                        _tmpIsSource = _cursor.getInt(_cursorIndexOfIsSource);
                        final String _tmpTts;
                        _tmpTts = _cursor.getString(_cursorIndexOfTts);
                        final long _tmpTranslateSessionId;
                        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<Integer> getRemoteIdsBySessionId(String userId, long sessionRemoteId) {
        final String _sql = "SELECT remoteId FROM Translate WHERE userId = ?  AND sessionRemoteId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, sessionRemoteId);
        // A null userId matches nothing here either, giving an empty list.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column 0 is remoteId, the only column the query selects, so no lookup by name is
            // needed.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Integer _item;
                // A NULL remoteId is kept as a null element rather than skipped. The list size
                // therefore equals the number of matching rows, and callers that unbox elements
                // must expect null.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Translate getTranslate(String userId, int remoteId) {
        final String _sql = "SELECT * FROM Translate WHERE userId = ?  AND remoteId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, remoteId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
            final int _cursorIndexOfSessionRemoteId = _cursor.getColumnIndexOrThrow("sessionRemoteId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            final int _cursorIndexOfFromLanguage = _cursor.getColumnIndexOrThrow("fromLanguage");
            final int _cursorIndexOfToLanguage = _cursor.getColumnIndexOrThrow("toLanguage");
            final int _cursorIndexOfIsSource = _cursor.getColumnIndexOrThrow("isSource");
            final int _cursorIndexOfTts = _cursor.getColumnIndexOrThrow("tts");
            final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final Translate _result;
            // Only the first matching row is read. If several rows share the user and remoteId,
            // which one comes back depends on SQLite's row order, because the query has no ORDER
            // BY or LIMIT.
            if(_cursor.moveToFirst()) {
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final int _tmpRemoteId;
                _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
                final int _tmpSessionRemoteId;
                _tmpSessionRemoteId = _cursor.getInt(_cursorIndexOfSessionRemoteId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final String _tmpFrom;
                _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                final String _tmpTo;
                _tmpTo = _cursor.getString(_cursorIndexOfTo);
                final String _tmpFromLanguage;
                _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
                final String _tmpToLanguage;
                _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
                final int _tmpIsSource;
                _tmpIsSource = _cursor.getInt(_cursorIndexOfIsSource);
                final String _tmpTts;
                _tmpTts = _cursor.getString(_cursorIndexOfTts);
                final long _tmpTranslateSessionId;
                _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
            } else {
                // No match returns null rather than throwing, so callers must check for null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Translate> getAllExistedTranslate() {
        // IS NULL is needed because `= NULL` never matches. Rows whose userId has been set through
        // updateExistedDatabase drop out of this result.
        final String _sql = "SELECT * FROM Translate WHERE userId is NULL ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
            final int _cursorIndexOfSessionRemoteId = _cursor.getColumnIndexOrThrow("sessionRemoteId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
            final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to");
            final int _cursorIndexOfFromLanguage = _cursor.getColumnIndexOrThrow("fromLanguage");
            final int _cursorIndexOfToLanguage = _cursor.getColumnIndexOrThrow("toLanguage");
            final int _cursorIndexOfIsSource = _cursor.getColumnIndexOrThrow("isSource");
            final int _cursorIndexOfTts = _cursor.getColumnIndexOrThrow("tts");
            final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final List<Translate> _result = new ArrayList<Translate>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Translate _item;
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final int _tmpRemoteId;
                _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
                final int _tmpSessionRemoteId;
                _tmpSessionRemoteId = _cursor.getInt(_cursorIndexOfSessionRemoteId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final String _tmpFrom;
                _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
                final String _tmpTo;
                _tmpTo = _cursor.getString(_cursorIndexOfTo);
                final String _tmpFromLanguage;
                _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
                final String _tmpToLanguage;
                _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
                final int _tmpIsSource;
                _tmpIsSource = _cursor.getInt(_cursorIndexOfIsSource);
                final String _tmpTts;
                _tmpTts = _cursor.getString(_cursorIndexOfTts);
                final long _tmpTranslateSessionId;
                _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Same cleanup order as the other one-shot reads: the cursor first, then the query
            // object back to the pool.
            _cursor.close();
            _statement.release();
        }
    }
}
