/*
 * Stores and reads Sentence rows in a SQLite table named Sentence through Room, implementing
 * SentenceDao. The constructor builds the reusable statement objects, all tied to the same
 * RoomDatabase: an insert adapter, delete and update adapters matched on the text id column, and
 * shared single-purpose statements. Each write method runs its statement inside a database
 * transaction, which commits only if setTransactionSuccessful is reached before endTransaction.
 * Each read method binds a pooled RoomSQLiteQuery, walks the Cursor and builds a Sentence from
 * each row by column name, closing the cursor and releasing the query in a finally block. The last
 * four methods just forward to the others.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * All adapters and shared statements are created once against the database given to the
 * constructor and then reused on every call, so one instance should live as long as that database.
 */
public class SentenceDaoImpl implements SentenceDao {
    /**
     * Source of the transactions and cursors used by every method; the same instance backs every
     * adapter and shared statement below.
     */
    private final RoomDatabase database;
    /**
     * Writes whole Sentence objects with INSERT OR REPLACE, binding all sixteen columns.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes by the id column only; the other fields of the Sentence passed in play no part.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Rewrites all sixteen columns of the row whose id equals the Sentence's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Reusable delete of the rows for one session number and one user.
     */
    private final SharedSQLiteStatement deleteBySessionAndUserStatement;
    private final SharedSQLiteStatement updateIdAndUserStatement;
    /**
     * Reusable update of the content column of the row with a given id.
     */
    private final SharedSQLiteStatement updateContentStatement;
    /**
     * Reusable update of the multiResultWord column of the row with a given id.
     */
    private final SharedSQLiteStatement updateMultiResultWordStatement;
    private final SharedSQLiteStatement updateSoundTagStatement;

    /**
     * Only builds objects here; no SQL runs until one of the methods below is called. The
     * createQuery strings are handed to Room, which compiles them when the statements are first
     * used.
     */
    public SentenceDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Room calls createQuery for the SQL text and bind once for each Sentence handed to
        // insert.
        this.insertionAdapter = new EntityInsertionAdapter<Sentence>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column order in this list fixes the bind indexes 1 to 16 used in bind below,
                // so adding or moving a column means renumbering every bind call. With OR REPLACE,
                // a new row that clashes with an existing one on a unique or primary key deletes
                // the old row instead of failing.
                return "INSERT OR REPLACE INTO `Sentence`(`deviceId`,`sessionRemoteId`,`fileId`,`startAt`,`endAt`,`content`,`contentForeign`,`smoothContent`,`userId`,`tag`,`stop`,`startExt`,`multiResultWord`,`sound_tag`,`id`,`sentence_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Bind indexes start at 1 and follow the column list above, with deviceId at 1 and
            // sentence_id at 16.
            @Override
            public void bind(SupportSQLiteStatement statement, Sentence sentence) {
                // Each nullable text field is checked first so a Java null is stored as SQL NULL
                // rather than being handed to bindString.
                if (sentence.getDeviceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, sentence.getDeviceId());
                }
                // These numeric fields are bound with no null check, unlike the text fields around
                // them; bindLong takes a long, so each value is widened.
                statement.bindLong(2, sentence.getSessionRemoteId());
                statement.bindLong(3, sentence.getFileId());
                statement.bindLong(4, sentence.getStartAt());
                statement.bindLong(5, sentence.getEndAt());
                if (sentence.getContent() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, sentence.getContent());
                }
                if (sentence.getContentForeign() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, sentence.getContentForeign());
                }
                if (sentence.getSmoothContent() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, sentence.getSmoothContent());
                }
                if (sentence.getUserId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, sentence.getUserId());
                }
                // tag, stop and startExt go to indexes 10 to 12 in the same order as the column
                // list.
                statement.bindLong(10, sentence.getTag());
                statement.bindLong(11, sentence.getStop());
                statement.bindLong(12, sentence.getStartExt());
                if (sentence.getMultiResultWord() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, sentence.getMultiResultWord());
                }
                // The Java getter is getSoundTag but the column is named sound_tag; the index, not
                // the name, links them.
                statement.bindLong(14, sentence.getSoundTag());
                // id is a text value, and it is also the key that the delete and update adapters
                // match on.
                if (sentence.getId() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, sentence.getId());
                }
                if (sentence.getSentenceId() == null) {
                    statement.bindNull(16);
                } else {
                    // sentence_id is a nullable Integer; intValue unboxes it and bindLong widens
                    // it, while null stays SQL NULL so the read methods can restore it as null.
                    statement.bindLong(16, sentence.getSentenceId().intValue());
                }
            }
        };
        // Room binds each Sentence passed to handle or handleMultiple and runs this delete once
        // per entity.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Sentence>(roomDatabase) {
            @Override
            public String createQuery() {
                // A Sentence whose id is null binds NULL here, and `id = NULL` is not true for any
                // row in SQL, so nothing is deleted.
                return "DELETE FROM `Sentence` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sentence sentence) {
                // Only index 1 is used, because the delete has a single placeholder.
                if (sentence.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, sentence.getId());
                }
            }
        };
        // Used for whole-row updates by id; the shared update statement objects further down
        // change single columns instead.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Sentence>(roomDatabase) {
            @Override
            public String createQuery() {
                // Index 17 repeats the id from index 15, so the row is found by its current id and
                // its id is rewritten with that same value. OR ABORT stops the statement and
                // undoes its changes if a constraint fails.
                return "UPDATE OR ABORT `Sentence` SET `deviceId` = ?,`sessionRemoteId` = ?,`fileId` = ?,`startAt` = ?,`endAt` = ?,`content` = ?,`contentForeign` = ?,`smoothContent` = ?,`userId` = ?,`tag` = ?,`stop` = ?,`startExt` = ?,`multiResultWord` = ?,`sound_tag` = ?,`id` = ?,`sentence_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sentence sentence) {
                // Indexes 1 to 16 are bound exactly as in the insert adapter, so both bind methods
                // must change together when a column is added.
                if (sentence.getDeviceId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, sentence.getDeviceId());
                }
                statement.bindLong(2, sentence.getSessionRemoteId());
                statement.bindLong(3, sentence.getFileId());
                statement.bindLong(4, sentence.getStartAt());
                statement.bindLong(5, sentence.getEndAt());
                if (sentence.getContent() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, sentence.getContent());
                }
                if (sentence.getContentForeign() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, sentence.getContentForeign());
                }
                if (sentence.getSmoothContent() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, sentence.getSmoothContent());
                }
                if (sentence.getUserId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, sentence.getUserId());
                }
                statement.bindLong(10, sentence.getTag());
                statement.bindLong(11, sentence.getStop());
                statement.bindLong(12, sentence.getStartExt());
                if (sentence.getMultiResultWord() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, sentence.getMultiResultWord());
                }
                statement.bindLong(14, sentence.getSoundTag());
                if (sentence.getId() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, sentence.getId());
                }
                if (sentence.getSentenceId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, sentence.getSentenceId().intValue());
                }
                // Index 17 fills the WHERE clause and reads the same getter as index 15; a null id
                // binds NULL there and matches no row.
                if (sentence.getId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, sentence.getId());
                }
            }
        };
        // Parameter 1 is the session number and parameter 2 the user id, matching the binds in
        // deleteSentencesBySession.
        this.deleteBySessionAndUserStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM Sentence WHERE sessionRemoteId = ? AND userId = ? ";
            }
        };
        this.updateIdAndUserStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Sentence SET id=? And userId=?";
            }
        };
        // Parameter 1 is the new content and parameter 2 the row id; the other columns of the row
        // are left as they are.
        this.updateContentStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Sentence SET content=? WHERE id=?";
            }
        };
        // Same layout as the content update: parameter 1 is the new text and parameter 2 the row
        // id.
        this.updateMultiResultWordStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Sentence SET multiResultWord=? WHERE id=?";
            }
        };
        this.updateSoundTagStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Sentence SET sound_tag=? WHERE id=?";
            }
        };
    }

    /**
     * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
     * back; the exception still reaches the caller.
     */
    @Override
    public void insertSentence(Sentence sentence) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(sentence);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The whole list is written in one transaction, so either every row is stored or, if any
     * insert throws, none are. An empty list just commits an empty transaction.
     */
    @Override
    public void insertSentences(List<Sentence> list) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The count of deleted rows returned by handle is dropped, so a caller cannot tell whether a
     * row with that id existed.
     */
    @Override
    public void deleteSentence(Sentence sentence) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(sentence);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * handleMultiple runs the delete once per Sentence inside this single transaction, so a
     * failure partway rolls back the deletes already done.
     */
    @Override
    public void deleteSentences(List<Sentence> list) {
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The shared statement is acquired first and handed back in finally after endTransaction, so
     * Room gets it back even when execution throws.
     */
    @Override
    public void deleteSentencesBySession(String userId, int sessionRemoteId) {
        SupportSQLiteStatement statement = this.deleteBySessionAndUserStatement.acquire();
        this.database.beginTransaction();
        try {
            // The int session number is widened to a long for binding at index 1.
            statement.bindLong(1, sessionRemoteId);
            // A null userId binds NULL, and `userId = NULL` is not true for any row, so in that
            // case nothing is deleted.
            if (userId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, userId);
            }
            // The number of deleted rows is not returned; zero matches finish without error.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteBySessionAndUserStatement.release(statement);
        }
    }

    /**
     * Changes only the content of the row with this id; if no row has that id, zero rows change
     * and no error is raised.
     */
    @Override
    public void updateSentenceContent(String id, String content) {
        SupportSQLiteStatement statement = this.updateContentStatement.acquire();
        this.database.beginTransaction();
        try {
            // Null content is stored as SQL NULL, which clears the column for that row.
            if (content == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, content);
            }
            // A null id binds NULL, so the WHERE clause matches no row.
            if (id == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, id);
            }
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateContentStatement.release(statement);
        }
    }

    /**
     * Same transaction and release pattern as updateSentenceContent, applied to the
     * multiResultWord column.
     */
    @Override
    public void updateMultiResultWord(String id, String multiResultWord) {
        SupportSQLiteStatement statement = this.updateMultiResultWordStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null value clears multiResultWord by storing SQL NULL.
            if (multiResultWord == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, multiResultWord);
            }
            if (id == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, id);
            }
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateMultiResultWordStatement.release(statement);
        }
    }

    /**
     * Returns the first row whose id equals the argument, or null when no row matches; a null id
     * also returns null because `id = NULL` matches nothing.
     */
    @Override
    public Sentence getSentence(String id) {
        Sentence sentence;
        // The second argument is the number of bind parameters, here 1. The query object comes
        // from a pool and must be released, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE id = ?", 1);
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }
        // The read runs without an explicit transaction; the cursor is closed in finally whatever
        // happens while reading.
        Cursor cursor = this.database.query(query);
        try {
            // Column positions are looked up by name once, before any row is read, so the code
            // does not depend on the column order SELECT * returns; a missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            // Only the first row is used; any further rows with the same id are ignored.
            if (cursor.moveToFirst()) {
                // Argument order must match the Sentence constructor. sentence_id is checked with
                // isNull because getInt returns a primitive int and cannot report NULL, which
                // would lose the difference between no index and a stored value.
                sentence = new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16)));
            } else {
                sentence = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        // Returned after the finally block, so the cursor is already closed and the query
        // released.
        return sentence;
    }

    /**
     * Returns the rows for one session and user, sorted by fileId and then startAt, so rows of an
     * earlier file come first even when their startAt is larger: fileId 1 with startAt 9 comes
     * before fileId 2 with startAt 0. A null userId gives an empty list.
     */
    @Override
    public List<Sentence> getSentencesBySession(String userId, int sessionRemoteId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE sessionRemoteId = ? AND userId = ? ORDER by fileId ASC, startAt ASC", 2);
        query.bindLong(1, sessionRemoteId);
        if (userId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, userId);
        }
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            // Capacity is set to the row count in advance; an empty result gives an empty list,
            // not null.
            List<Sentence> arrayList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one,
            // and the loop ends when it returns false.
            while (cursor.moveToNext()) {
                arrayList.add(new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16))));
            }
            // Returning inside try still runs the finally block, so the cursor is closed before
            // the caller gets the list.
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Selects rows whose combined end position (fileId-1)*10+endAt is at most end. Example: fileId
     * 3 and endAt 4 give 2*10+4 = 24, so that row is returned for end 24 or more and left out for
     * end 23. A null userId gives an empty list.
     */
    @Override
    public List<Sentence> getSentencesSince(String userId, int sessionRemoteId, long end) {
        // The combined position is worked out in SQL for each row from its own fileId and endAt;
        // only the bound limit comes from the caller.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE sessionRemoteId = ? AND userId = ? AND ((fileId-1)*10+endAt) <= ? ORDER by fileId ASC, startAt ASC", 3);
        query.bindLong(1, sessionRemoteId);
        if (userId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, userId);
        }
        // end is bound as a long at index 3, after the session number and user id.
        query.bindLong(3, end);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            List<Sentence> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Keeps rows that lie wholly inside [start, end] on the same scale, testing startAt against
     * start and endAt against end, both bounds inclusive. Example: fileId 2, startAt 3 and endAt 8
     * give 13 and 18, so start 10 with end 20 includes the row, while end 15 excludes it.
     */
    @Override
    public List<Sentence> getSentencesInRange(String userId, int sessionRemoteId, long start, long end) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE sessionRemoteId = ? AND userId = ? AND ((fileId-1)*10+startAt) >= ? AND ((fileId-1)*10+endAt) <= ? ORDER by fileId ASC, startAt ASC", 4);
        query.bindLong(1, sessionRemoteId);
        if (userId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, userId);
        }
        // start and end take indexes 3 and 4, in the order of the two comparisons in the SQL.
        query.bindLong(3, start);
        query.bindLong(4, end);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            // A start greater than end cannot be met by a row whose startAt does not exceed its
            // endAt, and such a call yields an empty list.
            List<Sentence> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns only the rows whose userId is NULL, in no set order since the SQL has no ORDER BY.
     */
    @Override
    public List<Sentence> getAllSentences() {
        // With zero parameters nothing is bound; `is NULL` is what lets this query match NULL user
        // ids, which the `userId = ?` queries cannot do.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE userId is NULL ", 0);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            List<Sentence> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns every row for one user across all sessions, unordered. A null userId returns an
     * empty list; rows with a NULL userId come from getAllSentences instead.
     */
    @Override
    public List<Sentence> getSentencesByGroup(String userId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE userId = ? ", 1);
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            List<Sentence> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the rows of one session and user whose sentence_id is in the given array, ordered by
     * sentence_id and then startAt rather than by the order of the array.
     */
    @Override
    public List<Sentence> getSentencesByIds(String userId, int sessionRemoteId, int[] sentenceIds) {
        // The SQL is assembled at run time because the length of the IN list depends on the array.
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM Sentence WHERE sessionRemoteId = ");
        builder.append("?");
        builder.append(" AND userId = ");
        builder.append("?");
        builder.append(" AND sentence_id IN (");
        // sentenceIds must not be null; its length sets both the number of placeholders and the
        // total argument count.
        int length = sentenceIds.length;
        // appendPlaceholders writes length question marks separated by commas: an array of {4, 7}
        // gives IN (?,?).
        StringUtil.appendPlaceholders(builder, length);
        // IN only tests membership, so an id repeated in the array still returns each matching row
        // once.
        builder.append(") ORDER by sentence_id ASC, startAt ASC");
        // The count is the two fixed parameters plus one per id and must equal the number of ? in
        // the SQL: {4, 7} gives 2 + 2 = 4.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), length + 2);
        query.bindLong(1, sessionRemoteId);
        if (userId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, userId);
        }
        // Ids are bound after the session number and user id, starting at index 3: for {4, 7}, 4
        // goes to index 3 and 7 to index 4.
        int argIndex = 3;
        for (int sentenceId : sentenceIds) {
            query.bindLong(argIndex, sentenceId);
            argIndex++;
        }
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            List<Sentence> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Looks up a row by session, user and sentence_id. If several rows match, only the first the
     * cursor yields is returned, since the SQL has no ORDER BY; no match, or a null userId, gives
     * null.
     */
    @Override
    public Sentence getSentenceByIndex(String userId, int sessionRemoteId, int sentenceId) {
        Sentence sentence;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sentence WHERE sessionRemoteId = ? AND userId = ? AND sentence_id =?", 3);
        query.bindLong(1, sessionRemoteId);
        if (userId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, userId);
        }
        // sentenceId is a primitive int here, so this lookup cannot ask for rows whose sentence_id
        // is NULL.
        query.bindLong(3, sentenceId);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("deviceId");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("sessionRemoteId");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("fileId");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("startAt");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("endAt");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("content");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("contentForeign");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("smoothContent");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("tag");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("stop");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("startExt");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("multiResultWord");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("sound_tag");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("sentence_id");
            // As in getSentence, only the first row is read and the rest are left in the cursor.
            if (cursor.moveToFirst()) {
                sentence = new Sentence(cursor.getString(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getInt(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getString(columnIndexOrThrow6), cursor.getString(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9), cursor.getInt(columnIndexOrThrow10), cursor.getInt(columnIndexOrThrow11), cursor.getInt(columnIndexOrThrow12), cursor.getString(columnIndexOrThrow13), cursor.getInt(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.isNull(columnIndexOrThrow16) ? null : Integer.valueOf(cursor.getInt(columnIndexOrThrow16)));
            } else {
                sentence = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return sentence;
    }

    /**
     * Same as insertSentence, including the replace-on-conflict behaviour and the transaction.
     */
    @Override
    public void addNew(Sentence sentence) {
        insertSentence(sentence);
    }

    /**
     * Same as deleteSentence: the row is matched by id alone.
     */
    @Override
    public void remove(Sentence sentence) {
        deleteSentence(sentence);
    }

    /**
     * Forwards to getSentencesBySession, with remoteId taking the place of the session number.
     */
    @Override
    public List<Sentence> getSentencesBySessionId(String userId, int remoteId) {
        return getSentencesBySession(userId, remoteId);
    }

    /**
     * Forwards to deleteSentencesBySession, with remoteId used as the session number.
     */
    @Override
    public void removeBySessionId(String userId, int remoteId) {
        deleteSentencesBySession(userId, remoteId);
    }
}
