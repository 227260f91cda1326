/*
 * Stores and reads Translate rows in the Translate table through Room's RoomDatabase, compiled
 * statements and cursors. Writes go through three entity adapters and one shared update statement,
 * all built in the constructor, and each write runs inside its own transaction. Reads bind a
 * userId and at most two numeric filters into a pooled RoomSQLiteQuery, walk the cursor, and build
 * one Translate per row from thirteen columns looked up by name. Live reads wrap that query in
 * ComputableLiveData, which recomputes whenever the Translate table is invalidated and keeps the
 * query until the holder is finalized. One-shot reads release the query as soon as their cursor
 * closes, and several methods only delegate to others.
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
 * Every member works against the single RoomDatabase given to the constructor. The adapters and
 * the shared statement are tied to that database, so one instance serves one database for its
 * whole life.
 */
public class TranslateDaoImpl implements TranslateDao {
  /**
   * Source of transactions, cursors and the invalidation tracker. Live queries register their
   * observers on that tracker, and it is what tells them to recompute.
   */
  private final RoomDatabase database;

  /**
   * Holds the INSERT OR REPLACE statement with all thirteen columns. insertTranslate uses it for
   * one object and insertTranslates for a list.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Holds the DELETE statement. It binds only the id of the given Translate, so no other field
   * affects which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Holds the full-row UPDATE statement, which takes fourteen placeholders: thirteen for the new
   * column values and one more for the id that selects the row.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Holds the shared statement behind updateExistedDatabase. A caller acquires it, binds it and
   * executes it, then hands it back with release so later calls can reuse it.
   */
  private final SharedSQLiteStatement updateIdStatement;

  /**
   * Only builds the four statement holders. createQuery merely returns SQL text, so nothing here
   * reads or writes the database.
   */
  public TranslateDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Translate>(database) {
      @Override
      public String createQuery() {
        // When the new row breaks a uniqueness constraint, SQLite deletes the conflicting row and
        // inserts this one. Inserting a Translate whose key already exists therefore overwrites
        // the old row instead of failing. `from` and `to` are backquoted because they are SQL
        // keywords. The order of the thirteen column names fixes the placeholder positions that
        // bind fills.
        return "INSERT OR REPLACE INTO `Translate`(`deviceId`,`remoteId`,`sessionRemoteId`,`createOn`,`from`,`to`,`fromLanguage`,`toLanguage`,`isSource`,`tts`,`translateSessionId`,`userId`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Translate value) {
        // Each String field is checked for null. A null value goes to bindNull and is stored as
        // SQL NULL, and bindString only ever receives a non-null value.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        // remoteId, sessionRemoteId and createOn are bound with bindLong without null checks,
        // because they come from numeric getters. The readers below read remoteId and
        // sessionRemoteId back with getInt and createOn with getLong.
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
        // isSource is stored as an integer column through bindLong. The readers below get it back
        // with getInt and pass it on as an int.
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
        // The id is the last of the thirteen values. The replace rule and both delete and update
        // match on this column, so its value decides which existing row a write touches.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getId());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Translate>(database) {
      @Override
      public String createQuery() {
        // Removes only the row whose id matches. In SQL, `id = NULL` is never true, so a Translate
        // with a null id deletes nothing.
        return "DELETE FROM `Translate` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Translate value) {
        // The single placeholder takes the id. A null id binds SQL NULL, which leads to the
        // no-match case described for the query.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Translate>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict undo this statement and raise an error.
        // Placeholders 1 to 13 set every column, including the ones left null on the object, and
        // placeholder 14 selects the row by id.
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
        // Slot 13 writes the id column from getId, the same value that slot 14 uses to find the
        // row. An update therefore never changes a row's id.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getId());
        }
        // Slot 14 is the WHERE value. For example, a Translate with id "a" and userId "u2"
        // rewrites every column of row "a", and a null id matches no row, so nothing changes.
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
      }
    };
    // Built once and reused through acquire and release. Its query uses numbered placeholders, so
    // the bind indices in updateExistedDatabase refer to ?1 and ?2, not to where those markers
    // appear in the text.
    this.updateIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Gives the row with id (?1) to userId (?2); the numbered slots keep the bind order id, userId.
        return "UPDATE Translate SET userId=?2 WHERE id=?1";
      }
    };
  }

  /**
   * Wraps the insert in a transaction. If insert throws, setTransactionSuccessful is skipped and
   * endTransaction in the finally block rolls the change back.
   */
  @Override
  public void insertTranslate(Translate translate) {
    database.beginTransaction();
    try {
      // Binds the object through insertAdapter and executes it. Because of OR REPLACE, a row with
      // a conflicting key is replaced rather than rejected.
      insertAdapter.insert(translate);
      // Must come after the write and before endTransaction. Without this call, endTransaction
      // would discard the insert.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Rewrites all columns of the row whose id matches the given translate.
  @Override
  public void updateTranslate(Translate translate) {
    // Uses the same begin, mark-successful and end sequence as insertTranslate. A failing update
    // leaves the table as it was.
    database.beginTransaction();
    try {
      // handle binds all fourteen slots and executes the UPDATE. If no row has the object's id,
      // zero rows change and no error is raised.
      updateAdapter.handle(translate);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Removes the row whose id matches the given translate.
  @Override
  public void deleteTranslate(Translate translate) {
    database.beginTransaction();
    try {
      // Deletes by id through deleteAdapter. If no row has that id, the call completes without
      // changing anything.
      deleteAdapter.handle(translate);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Inserts each given translate.
  @Override
  public void insertTranslates(List<Translate> translates) {
    // If any item's insert throws, the transaction is never marked successful, so the items
    // already written from this list are rolled back as well.
    database.beginTransaction();
    try {
      // The whole list runs in one transaction. An empty list runs no statements.
      insertAdapter.insert(translates);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns a live list of the rows whose userId equals the argument and whose createOn is
   * strictly greater than from. With from = 1000, a row with createOn 1000 is left out and one
   * with 1001 is included.
   */
  @Override
  public LiveData<List<Translate>> observeTranslates(String userId, long from) {
    // Takes a pooled query sized for two arguments. It is not released here because the live data
    // below reuses it on every recompute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId = ?  AND createOn > ?", 2);
    int _argIndex = 1;
    // A null userId binds SQL NULL, and `userId = NULL` matches no row. Rows without a user are
    // read only by getAllTranslates, which uses IS NULL.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    // No query runs in this method. getLiveData returns a LiveData whose compute runs on a
    // background executor when it becomes active, and again after each invalidation.
    return new ComputableLiveData<List<Translate>>() {
      // Keeps a strong reference to the table observer. The tracker only holds it weakly, so this
      // field keeps it alive for as long as this holder exists.
      private InvalidationTracker.Observer observer;

      @Override
      protected List<Translate> compute() {
        // The observer is created and registered on the first compute, and later runs see it
        // already set. This means registration happens only once the LiveData is first computed.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("Translate") {
            @Override
            public void onInvalidated(@NonNull Set<String> invalidatedTables) {
              // Marks the current value stale and schedules compute again. A change to the
              // Translate table is enough to trigger this, even if the change touches no row of
              // this user.
              invalidate();
            }
          };
          // The tracker keeps only a weak reference. If the observer were held solely by the
          // tracker, it could be collected and the list would stop refreshing.
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        // Runs the same bound statement each time. The userId and from values are fixed when
        // observeTranslates is called and cannot change afterwards.
        final Cursor _cursor = database.query(_statement);
        try {
          // Each column is found by name, so the column order of SELECT * does not matter. A
          // missing column makes getColumnIndexOrThrow throw before any row is read.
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
          // The list is sized to the cursor's row count up front, and the loop then adds one
          // Translate per row in cursor order.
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
            // The constructor arguments are passed positionally in the same order the columns were
            // read. That order has to match Translate's constructor parameters exactly.
            _item = new Translate(_tmpDeviceId,_tmpRemoteId,_tmpSessionRemoteId,_tmpCreateOn,_tmpFrom,_tmpTo,_tmpFromLanguage,_tmpToLanguage,_tmpIsSource,_tmpTts,_tmpTranslateSessionId,_tmpUserId,_tmpId);
            _result.add(_item);
          }
          // Each compute builds a new list, and the LiveData hands that new list to its observers.
          // An earlier list is not modified in place.
          return _result;
        } finally {
          // Closes only the cursor. The statement must stay open because later recomputes query it
          // again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query to Room's pool only when this holder is garbage collected. Until then,
        // the query and its bound arguments stay reserved for this LiveData.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs the same filter as observeTranslates once, on the calling thread, and returns a snapshot
   * list. An empty list means no row matched.
   */
  @Override
  public List<Translate> getTranslatesSince(String userId, long from) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId = ?  AND createOn > ?", 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    // The query runs immediately and its result is read into memory. Later changes to the table do
    // not affect the list that is returned.
    final Cursor _cursor = database.query(_statement);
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
      // Runs after the cursor closes and sits inside finally, so the pooled query goes back to the
      // pool even if a column lookup throws.
      _statement.release();
    }
  }

  /**
   * Despite the word Since in the name, this filters with equality on translateSessionId, with no
   * time range. An argument of 5 returns the rows whose translateSessionId is exactly 5, for this
   * userId only.
   */
  @Override
  public LiveData<List<Translate>> observeTranslatesSince(String userId, long translateSessionId) {
    // The two arguments stay bound for the lifetime of the LiveData, so every recompute re-reads
    // the same user and session.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId = ?  AND translateSessionId = ? ", 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, translateSessionId);
    return new ComputableLiveData<List<Translate>>() {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<Translate> compute() {
        // The first compute registers the observer. Any later write to the Translate table then
        // schedules a fresh read of this session's rows.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("Translate") {
            @Override
            public void onInvalidated(@NonNull Set<String> invalidatedTables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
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
          // Only rows matching both the user and the session number reach this loop. If none
          // match, observers receive an empty list rather than null.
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
        // The pooled query is held until this holder is collected, just as in observeTranslates.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs the same equality query as observeTranslatesSince, once, with no comparison against
   * earlier values. For example, with session 5 only rows whose translateSessionId is exactly 5
   * come back.
   */
  @Override
  public List<Translate> getTranslatesBefore(String userId, long translateSessionId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId = ?  AND translateSessionId = ? ", 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, translateSessionId);
    // The query runs immediately on the calling thread, and the result is a fixed list.
    final Cursor _cursor = database.query(_statement);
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
      // The list is sized from the cursor's row count, and each matching row is mapped into it in
      // cursor order.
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
      // Released in finally so the pool gets the query back on both normal and exceptional exit.
      _statement.release();
    }
  }

  /**
   * Looks up one row by userId and remoteId, and returns null when nothing matches.
   */
  @Override
  public Translate getTranslate(String userId, int remoteId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId = ?  AND remoteId = ?", 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // The int remoteId is widened to long for binding. The column is compared as an integer.
    _statement.bindLong(_argIndex, remoteId);
    final Cursor _cursor = database.query(_statement);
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
      // Only the first row is read. If several rows share this userId and remoteId, which one
      // comes first is not fixed, because the query has no ORDER BY.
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
        // An empty cursor gives null rather than an exception, so callers must handle the
        // missing-row case.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose userId is SQL NULL. This is the only reader here that can reach rows
   * without a user.
   */
  @Override
  public List<Translate> getAllTranslates() {
    // The query has zero arguments, so nothing is bound. IS NULL is used because `= NULL` would
    // match nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId is NULL ", 0);
    final Cursor _cursor = database.query(_statement);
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
      // Rows with any non-null userId are excluded. For example, rows with userId "u1" and NULL
      // return only the NULL one.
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
      _statement.release();
    }
  }

  /**
   * The argument is bound as the userId value, not spliced into the SQL. Text in it is compared
   * literally, so "u1" returns the rows with userId 'u1' and anything else is never run as SQL.
   */
  @Override
  public List<Translate> getTranslates(String where) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Translate WHERE userId = ? ", 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, which matches no row, so the result is an empty list.
    if (where == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, where);
    }
    final Cursor _cursor = database.query(_statement);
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
      // The statement goes back to the pool after the cursor closes, on every exit path.
      _statement.release();
    }
  }

  /**
   * Delegates to insertTranslate, so the insert gets its own transaction and the same
   * replace-on-conflict behavior.
   */
  @Override
  public void addNew(Translate translate) {
    insertTranslate(translate);
  }

  /**
   * Delegates to deleteTranslate, so the row is matched by id alone.
   */
  @Override
  public void remove(Translate translate) {
    deleteTranslate(translate);
  }

  /**
   * Delegates to updateTranslate, which rewrites every column of the row with the same id.
   */
  @Override
  public void update(Translate translate) {
    updateTranslate(translate);
  }

  /**
   * Delegates to getAllTranslates, so it returns only the rows whose userId is NULL.
   */
  @Override
  public List<Translate> getAllExistedTranslate() {
    return getAllTranslates();
  }

  /**
   * Sets the userId column of the row with the given id. For example, id "a" and userId "u1" move
   * row "a" to user "u1", and a null userId clears the column.
   */
  @Override
  public void updateExistedDatabase(String id, String userId) {
      // Acquired before the transaction starts and released only after the transaction ends, so
      // the shared statement is not handed to another caller while this one is bound.
      final SupportSQLiteStatement _stmt = updateIdStatement.acquire();
      database.beginTransaction();
      try {
          // Parameter 1 takes id and parameter 2 takes userId (?1 and ?2 in the query text).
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
          // Runs the UPDATE. The count of changed rows is not used, so an id that matches nothing,
          // including a null id, changes nothing and reports no error.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
      } finally {
          database.endTransaction();
          // Runs in finally after endTransaction, so the statement returns to its holder whether
          // or not the update threw.
          updateIdStatement.release(_stmt);
      }
  }

  /**
   * Returns a live list of all rows for userId, with no time or session filter. A null userId
   * gives a list that stays empty.
   */
  @Override
  public LiveData<List<Translate>> getLiveAllTranslate(String userId) {
      final String _sql = "SELECT * FROM Translate WHERE userId = ? ";
      // Acquired with one argument slot and kept by the live data below until it is finalized.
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
                  // Registered weakly. The _observer field keeps it reachable while this holder
                  // exists, so table changes keep triggering recomputes.
                  database.getInvalidationTracker().addWeakObserver(_observer);
              }
              final Cursor _cursor = database.query(_statement);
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
                  // Every recompute re-reads all of this user's rows into a new list, so the list
                  // grows with the size of that user's history.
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
              // The query is released only when the holder is collected, because each compute
              // needs it.
              _statement.release();
          }
      }.getLiveData();
  }

  /**
   * Filters on sessionRemoteId, not on translateSessionId. For example, userId "u1" with
   * sessionRemoteId 42 returns the rows of that user whose sessionRemoteId is 42.
   */
  @Override
  public List<Translate> getBySessionId(String userId, long sessionRemoteId) {
      final String _sql = "SELECT * FROM Translate WHERE userId = ?  AND sessionRemoteId = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      int _argIndex = 1;
      if (userId == null) {
          _statement.bindNull(_argIndex);
      } else {
          _statement.bindString(_argIndex, userId);
      }
      _argIndex = 2;
      // The value is bound as a long. Each row's sessionRemoteId is read back with getInt when the
      // Translate is built.
      _statement.bindLong(_argIndex, sessionRemoteId);
      final Cursor _cursor = database.query(_statement);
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
          // An empty list is returned when the user has no rows with this sessionRemoteId.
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
          _statement.release();
      }
  }

  /**
   * Returns only the remoteId values of one user's rows that have the given sessionRemoteId,
   * without building any Translate objects.
   */
  @Override
  public List<Integer> getRemoteIdsBySessionId(String userId, long sessionRemoteId) {
      // Selects a single column, so the loop reads position 0 instead of looking up a column index
      // by name.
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
      final Cursor _cursor = database.query(_statement);
      try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
              final Integer _item;
              // A NULL remoteId becomes a null element instead of whatever getInt would return for
              // it. The list therefore keeps one entry per row, with nulls allowed.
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

  /**
   * Returns a live list of one user's rows that are either in the given translateSessionId or
   * newer than createOn.
   */
  @Override
  public LiveData<List<Translate>> getLiveByIdOrTime(String userId, long translateSessionId,
                                                     long createOn) {
      // userId always filters; a row matches when it is in the session or was created after createOn.
      final String _sql = "SELECT * FROM Translate WHERE userId = ?  AND (translateSessionId = ?  or createOn > ?)";
      // Takes three argument slots, bound in the order they appear in the SQL: userId, then
      // translateSessionId, then createOn.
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
      // For example, with session 5 and createOn 1000, a row in session 5 created at 200 matches,
      // a row in session 6 created at 1500 matches, and a row in session 6 created at 900 does
      // not.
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
                  // Registering on the Translate table means any insert, update or delete there
                  // reruns this combined query.
                  database.getInvalidationTracker().addWeakObserver(_observer);
              }
              final Cursor _cursor = database.query(_statement);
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
                  // The new list goes to observers. When the user has no matching rows, it is
                  // empty.
                  return _result;
              } finally {
                  _cursor.close();
              }
          }

          @Override
          protected void finalize() {
              // The pooled query holding the three bound values is released only when this holder
              // is collected.
              _statement.release();
          }
      }.getLiveData();
  }

  /**
   * The live counterpart of getBySessionId. It filters on sessionRemoteId for one user and
   * recomputes after every change to the Translate table.
   */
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
      // Bound once here, so the LiveData keeps following this single sessionRemoteId. A different
      // session needs a new call.
      _statement.bindLong(_argIndex, sessionRemoteId);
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
                  // Registered weakly, as in the other live queries. The _observer field is what
                  // keeps refreshes running.
                  database.getInvalidationTracker().addWeakObserver(_observer);
              }
              final Cursor _cursor = database.query(_statement);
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
                  // Each recompute returns a new list of this session's rows, in cursor order.
                  return _result;
              } finally {
                  _cursor.close();
              }
          }

          @Override
          protected void finalize() {
              // The query is given back to the pool only when this holder is finalized. Until
              // then, every recompute reuses it.
              _statement.release();
          }
      }.getLiveData();
  }
}
