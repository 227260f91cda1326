/*
 * Stores and reads FileTask rows in a Room-managed SQLite table, one row per file of a session and
 * user. The constructor builds every SQL statement once: entity adapters for whole-row insert,
 * update and delete, and shared prepared statements that change one or two columns of rows matched
 * by sessionId, fileId and userId. Each write method wraps its single statement in its own
 * transaction, and each read maps cursor rows back into FileTask objects without the wave column.
 * Status enums pass through RoomConverters as strings in both directions. The short interface
 * methods near the end mostly forward to these core methods.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Every instance method uses the adapters and statements made in the constructor, so an instance
 * must be built with the RoomDatabase it is meant to read and write.
 */
public class FileTaskDaoImpl implements FileTaskDao {
    /**
     * Every query, transaction and compiled statement in this class goes through this one
     * database, and the constructor hands the same instance to each adapter and shared statement.
     */
    private final RoomDatabase __db;
    /**
     * Used by insertFileTask and insertFileTasks. Because its query is INSERT OR REPLACE, a key
     * clash replaces the row instead of failing the call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfFileTask;
    /**
     * Deletes by the id column alone. No other field of the passed task affects which row goes.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileTask;
    /**
     * Rewrites every column of the row found by the task's id. Used only by updateFileTask.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileTask;
    private final SharedSQLiteStatement __preparedStmtOfUpdateWave;
    /**
     * Removes all rows of one session for one user. Placeholder order is sessionId, then userId.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBySessionAndUser;
    /**
     * Sets syncStatus on all rows of a session and user at once, with no fileId in the filter.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatusBySession;
    /**
     * Writes the duration column of one file, matched by sessionId, fileId and userId in that
     * placeholder order.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDuration;
    /**
     * Writes the length column of one file. It has the same placeholder order as the duration
     * statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLength;
    /**
     * Sets syncStatus for one file. Its placeholders run sessionId, userId, fileId, which differs
     * from most single-file statements here.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatusByFile;
    /**
     * Writes frontStatus for one file, with placeholders sessionId, fileId, userId.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFrontStatus;
    /**
     * Sets syncStatus and recognizeStatus in one statement, so the two columns always change
     * together.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateSyncAndRecognizeStatus;
    /**
     * Sets syncStatus and frontStatus in one statement, so the two columns always change together.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateSyncAndFrontStatus;
    private final SharedSQLiteStatement __preparedStmtOfUpdateRecognizedIndex;
    private final SharedSQLiteStatement __preparedStmtOfUpdateIdAndUser;
    /**
     * The writes call its from* methods and the reads call its to* methods. A stored status string
     * is therefore read back by the to* method that pairs with the from* method that wrote it.
     */
    private final RoomConverters __roomConverters = new RoomConverters();


    /**
     * Nothing runs against the database here. Each anonymous class only supplies SQL text, and for
     * the adapters a bind routine, that later calls use.
     */
    public FileTaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // createQuery and bind must agree. Each numbered placeholder in the query gets exactly the
        // value bind puts at that index, so renaming or reordering a column means changing both.
        this.__insertionAdapterOfFileTask = new EntityInsertionAdapter<FileTask>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that collides on a unique or primary key makes
                // SQLite delete the old row and insert this one. Every column then takes this
                // task's value, so a null field here replaces whatever was stored, except a null
                // wave, which keeps the wave stored under the same id. The 18 column
                // names fix positions 1 to 18 used by the binding method below.
                return "INSERT OR REPLACE INTO `FileTask`(`token`,`deviceId`,`sn`,`sessionId`,`fileId`,`createOn`,`duration`,`length`,`json`,`syncStatus`,`frontStatus`,`recognizeStatus`,`recognizing`,`wave`,`userId`,`id`,`recognizedIndex`,`processIndex`) VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,COALESCE(?14,(SELECT `wave` FROM `FileTask` WHERE `id` = ?16)),?15,?16,?17,?18)";
            }

            // Reads each getter once and fills positions 1 to 18. A String or byte[] getter that
            // returns null binds SQL NULL, while int and long getters bind directly. For example,
            // token "abc" with a null deviceId binds "abc" at 1 and NULL at 2.
            @Override
            public void bind(SupportSQLiteStatement stmt, FileTask value) {
                if (value.getToken() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getToken());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                if (value.getSn() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSn());
                }
                // Numeric fields use bindLong, so int values such as sessionId and fileId widen to
                // long without loss. createOn is already a long.
                stmt.bindLong(4, value.getSessionId());
                stmt.bindLong(5, value.getFileId());
                stmt.bindLong(6, value.getCreateOn());
                stmt.bindLong(7, value.getDuration());
                stmt.bindLong(8, value.getLength());
                if (value.getJson() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getJson());
                }
                // Each status enum is stored as whatever string its converter returns. When the
                // converter returns null, the column gets NULL instead.
                final String _tmp;
                _tmp = __roomConverters.fromSyncStatus(value.getSyncStatus());
                if (_tmp == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __roomConverters.fromFrontStatus(value.getFrontStatus());
                if (_tmp_1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __roomConverters.fromRecognizeStatus(value.getRecognizeStatus());
                if (_tmp_2 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_2);
                }
                stmt.bindLong(13, value.getRecognizing());
                // A NULL at position 14 reaches the COALESCE in the query, which swaps in the wave
                // already stored under the id bound at 16.
                if (value.getWave() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindBlob(14, value.getWave());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getUserId());
                }
                // The id at 16 is also the key of the wave subquery. A null id makes that subquery
                // find nothing, because id = NULL is never true in SQL, so the wave stays NULL.
                if (value.getId() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getId());
                }
                // recognizedIndex and processIndex are longs and fill the last two placeholders,
                // in the same order as the column list.
                stmt.bindLong(17, value.getRecognizedIndex());
                stmt.bindLong(18, value.getProcessIndex());
            }
        };
        // Only the id is bound. For a task whose id is null, the WHERE id = NULL test is never
        // true, so no row is deleted and no error is raised.
        this.__deletionAdapterOfFileTask = new EntityDeletionOrUpdateAdapter<FileTask>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FileTask` WHERE `id` = ?";
            }

            // The single placeholder is the WHERE id. It reads the same getId() used as the key in
            // the insert and update paths.
            @Override
            public void bind(SupportSQLiteStatement stmt, FileTask value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        // UPDATE OR ABORT makes SQLite abort the statement on a constraint conflict, and Room then
        // throws. The exception skips setTransactionSuccessful in updateFileTask, so
        // endTransaction rolls the change back.
        this.__updateAdapterOfFileTask = new EntityDeletionOrUpdateAdapter<FileTask>(__db) {
            @Override
            public String createQuery() {
                // The query has 19 placeholders. The first 18 follow the same column order as the
                // insert, so both bind routines can share position numbers, and the last one feeds
                // the WHERE clause.
                return "UPDATE OR ABORT `FileTask` SET `token` = ?,`deviceId` = ?,`sn` = ?,`sessionId` = ?,`fileId` = ?,`createOn` = ?,`duration` = ?,`length` = ?,`json` = ?,`syncStatus` = ?,`frontStatus` = ?,`recognizeStatus` = ?,`recognizing` = ?,`wave` = COALESCE(?,`wave`),`userId` = ?,`id` = ?,`recognizedIndex` = ?,`processIndex` = ? WHERE `id` = ?";
            }

            // Positions 1 to 18 mirror the insertion bind one for one. A column change has to be
            // made in both routines and in both query strings, or values land in the wrong
            // columns.
            @Override
            public void bind(SupportSQLiteStatement stmt, FileTask value) {
                if (value.getToken() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getToken());
                }
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                if (value.getSn() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSn());
                }
                stmt.bindLong(4, value.getSessionId());
                stmt.bindLong(5, value.getFileId());
                stmt.bindLong(6, value.getCreateOn());
                stmt.bindLong(7, value.getDuration());
                stmt.bindLong(8, value.getLength());
                if (value.getJson() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getJson());
                }
                final String _tmp;
                _tmp = __roomConverters.fromSyncStatus(value.getSyncStatus());
                if (_tmp == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __roomConverters.fromFrontStatus(value.getFrontStatus());
                if (_tmp_1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __roomConverters.fromRecognizeStatus(value.getRecognizeStatus());
                if (_tmp_2 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_2);
                }
                stmt.bindLong(13, value.getRecognizing());
                if (value.getWave() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindBlob(14, value.getWave());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getUserId());
                }
                if (value.getId() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getId());
                }
                stmt.bindLong(17, value.getRecognizedIndex());
                stmt.bindLong(18, value.getProcessIndex());
                // Position 19 feeds the WHERE clause and reads the same getId() as the SET id at
                // position 16. The row is therefore found by the id the task already carries. This
                // path cannot move a row to a new id; it rewrites every column of the row that
                // already has that id, keeping the stored wave when the task's wave is null.
                if (value.getId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getId());
                }
            }
        };
        this.__preparedStmtOfUpdateWave = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET wave=? WHERE sessionId = ? AND userId = ?  AND fileId = ?";
                return _query;
            }
        };
        // A null userId binds NULL, and userId = NULL never matches, so such a call deletes
        // nothing.
        this.__preparedStmtOfDeleteBySessionAndUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FileTask WHERE sessionId = ? AND userId = ? ";
                return _query;
            }
        };
        // Placeholders are status, sessionId, userId. Every file row of that session and user is
        // changed.
        this.__preparedStmtOfUpdateSyncStatusBySession = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET syncStatus=? WHERE sessionId = ? AND userId = ? ";
                return _query;
            }
        };
        // Placeholder order is duration, sessionId, fileId, userId. updateTaskStatus binds in
        // exactly this order.
        this.__preparedStmtOfUpdateDuration = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET duration=? WHERE sessionId = ? AND fileId = ? AND userId = ? ";
                return _query;
            }
        };
        // The placeholder order matches the duration statement. updateRecognizeProgress fills it
        // with the length value first.
        this.__preparedStmtOfUpdateLength = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET length=? WHERE sessionId = ? AND fileId = ? AND userId = ? ";
                return _query;
            }
        };
        // userId comes before fileId here, so updateSyncStatus binds userId at 3 and fileId at 4,
        // unlike the other single-file statements.
        this.__preparedStmtOfUpdateSyncStatusByFile = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET syncStatus=? WHERE sessionId = ?  AND userId = ? AND fileId = ?";
                return _query;
            }
        };
        // Placeholder order is status, sessionId, fileId, userId.
        this.__preparedStmtOfUpdateFrontStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET frontStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
                return _query;
            }
        };
        // The two new values come first, then the row filter sessionId, fileId, userId.
        this.__preparedStmtOfUpdateSyncAndRecognizeStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET syncStatus=?, recognizeStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
                return _query;
            }
        };
        // The shape is the same as the sync-and-recognize statement, with frontStatus as the
        // second value.
        this.__preparedStmtOfUpdateSyncAndFrontStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET syncStatus=?, frontStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateRecognizedIndex = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET syncStatus=?, recognizeStatus=? ,recognizedIndex=? WHERE sessionId = ? AND userId = ? AND fileId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateIdAndUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE FileTask SET id=? And userId=?";
                return _query;
            }
        };
    }

    @Override
    public void insertFileTask(FileTask task) {
        // The write sits between __db.beginTransaction() and __db.setTransactionSuccessful(). If the write throws, h() is never reached,
        // while g() in the finally block runs either way. Any extra statement that must share this
        // outcome has to go between f() and h().
        __db.beginTransaction();
        try {
            __insertionAdapterOfFileTask.insert(task);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All tasks go in through one transaction. If any insert throws, endTransaction runs without
     * the success mark and none of the list's rows are kept: with three tasks where the third
     * fails, the table is left as it was. An empty list commits with no change.
     */
    @Override
    public void insertFileTasks(List<FileTask> tasks) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfFileTask.insert(tasks);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes the stored row that has this task's id. Every other field of the task is ignored.
     */
    @Override
    public void deleteFileTask(FileTask task) {
        __db.beginTransaction();
        try {
            // The count of deleted rows that handle returns is not used, so deleting a task that
            // has no stored row passes silently.
            __deletionAdapterOfFileTask.handle(task);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Replaces every column of the row whose id equals the task's id. If no row has that id,
     * nothing changes and no error is raised.
     */
    @Override
    public void updateFileTask(FileTask task) {
        __db.beginTransaction();
        try {
            __updateAdapterOfFileTask.handle(task);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every row whose sessionId and userId both match. Other rows of the same user are
     * untouched.
     */
    @Override
    public void deleteFileTasksByDeviceIdAndRemoteId(String userId, int sessionId) {
        // The shared statement is acquired before the transaction starts and released in finally
        // after endTransaction, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySessionAndUser.acquire();
        __db.beginTransaction();
        try {
            // _argIndex follows the placeholder order of the query: sessionId at 1, userId at 2.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 2;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            // The number of affected rows is not checked, so removing a session that has no rows
            // is a quiet no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBySessionAndUser.release(_stmt);
        }
    }


    /**
     * Writes only the duration column of the single row matched by session, file and user. The
     * value goes into placeholder 1 before the three filter values.
     */
    @Override
    public void updateTaskStatus(String userId, int sessionId, int fileId, int duration) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDuration.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, duration);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, fileId);
            _argIndex = 4;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDuration.release(_stmt);
        }
    }

    /**
     * Writes the length column of one file row. The binding follows the same order as
     * updateTaskStatus: value, sessionId, fileId, userId.
     */
    @Override
    public void updateRecognizeProgress(String userId, int sessionId, int fileId, int length) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLength.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, length);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, fileId);
            _argIndex = 4;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLength.release(_stmt);
        }
    }

    /**
     * Sets syncStatus for one file. A null status converts through fromSyncStatus, and if that
     * returns null the column is set to NULL.
     */
    @Override
    public void updateSyncStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatusByFile.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromSyncStatus(syncStatus);
            if (_tmp == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _tmp);
            }
            // sessionId goes at 2 and userId at 3, with fileId last at 4, because this query names
            // userId before fileId.
            _argIndex = 2;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 3;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _argIndex = 4;
            _stmt.bindLong(_argIndex, fileId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSyncStatusByFile.release(_stmt);
        }
    }

    /**
     * Converts the FrontStatus to its stored string and writes it to one file row. The argument
     * order is status, sessionId, fileId, userId.
     */
    @Override
    public void updateFrontStatus(String userId, int sessionId, int fileId, FrontStatus status) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrontStatus.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromFrontStatus(status);
            if (_tmp == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _tmp);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, fileId);
            _argIndex = 4;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateFrontStatus.release(_stmt);
        }
    }

    /**
     * Both statuses are written by one UPDATE, so a reader never sees one changed without the
     * other.
     */
    @Override
    public void updateSyncAndRecognizeStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus, RecognizeStatus recognizeStatus) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncAndRecognizeStatus.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromSyncStatus(syncStatus);
            if (_tmp == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _tmp);
            }
            _argIndex = 2;
            final String _tmp_1;
            _tmp_1 = __roomConverters.fromRecognizeStatus(recognizeStatus);
            if (_tmp_1 == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _tmp_1);
            }
            _argIndex = 3;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 4;
            _stmt.bindLong(_argIndex, fileId);
            _argIndex = 5;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            // No matching row leaves the table unchanged. The call still commits an empty
            // transaction.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSyncAndRecognizeStatus.release(_stmt);
        }
    }

    /**
     * The fifth argument is a FrontStatus, converted with fromFrontStatus into the frontStatus
     * column; syncStatus is set in the same statement.
     */
    @Override
    public void updateSyncAndFrontStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus, FrontStatus recognizeStatus) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncAndFrontStatus.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromSyncStatus(syncStatus);
            if (_tmp == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _tmp);
            }
            _argIndex = 2;
            final String _tmp_1;
            _tmp_1 = __roomConverters.fromFrontStatus(recognizeStatus);
            if (_tmp_1 == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _tmp_1);
            }
            _argIndex = 3;
            _stmt.bindLong(_argIndex, sessionId);
            _argIndex = 4;
            _stmt.bindLong(_argIndex, fileId);
            _argIndex = 5;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSyncAndFrontStatus.release(_stmt);
        }
    }

    /**
     * Returns only the rows whose userId is NULL. The query uses IS NULL because userId = NULL
     * would match nothing.
     */
    @Override
    public List<FileTask> findAllFileTasks() {
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE userId is NULL ";
        // The second argument to acquire is the number of bind arguments, which is zero for this
        // query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The read runs outside any transaction. The cursor must be closed, which the finally
        // block does.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved once by name before the loop. getColumnIndexOrThrow
            // throws if a name is missing from the SELECT list, so a column taken out of the query
            // must also come out of here.
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
            final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
            final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
            final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
            final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
            // Capacity is preset from the row count. An empty result yields an empty list, never
            // null.
            final List<FileTask> _result = new ArrayList<FileTask>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FileTask _item;
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpSn;
                _tmpSn = _cursor.getString(_cursorIndexOfSn);
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                final int _tmpFileId;
                _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final int _tmpLength;
                _tmpLength = _cursor.getInt(_cursorIndexOfLength);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final SyncStatus _tmpSyncStatus;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
                // Stored status strings turn back into enums through the matching to* converters.
                _tmpSyncStatus = __roomConverters.toSyncStatus(_tmp);
                final FrontStatus _tmpFrontStatus;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
                _tmpFrontStatus = __roomConverters.toFrontStatus(_tmp_1);
                final RecognizeStatus _tmpRecognizeStatus;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
                _tmpRecognizeStatus = __roomConverters.toRecognizeStatus(_tmp_2);
                final int _tmpRecognizing;
                // The value comes out of getInt while createOn and the two index columns come out
                // of getLong, matching the field types the constructor takes.
                _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final long _tmpRecognizedIndex;
                _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
                final long _tmpProcessIndex;
                _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
                // the wave column is not selected, so loaded tasks carry no wave
                _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpLength,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,null,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even when mapping a
            // row throws partway through.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows whose userId equals the argument, in no stated order. A null argument binds
     * NULL and matches no rows.
     */
    @Override
    public List<FileTask> findFileTasksByDeviceId(String userId) {
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE userId = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
            final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
            final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
            final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
            final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
            final List<FileTask> _result = new ArrayList<FileTask>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FileTask _item;
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpSn;
                _tmpSn = _cursor.getString(_cursorIndexOfSn);
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                final int _tmpFileId;
                _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final int _tmpLength;
                _tmpLength = _cursor.getInt(_cursorIndexOfLength);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final SyncStatus _tmpSyncStatus;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
                _tmpSyncStatus = __roomConverters.toSyncStatus(_tmp);
                final FrontStatus _tmpFrontStatus;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
                _tmpFrontStatus = __roomConverters.toFrontStatus(_tmp_1);
                final RecognizeStatus _tmpRecognizeStatus;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
                _tmpRecognizeStatus = __roomConverters.toRecognizeStatus(_tmp_2);
                final int _tmpRecognizing;
                _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final long _tmpRecognizedIndex;
                _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
                final long _tmpProcessIndex;
                _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
                _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpLength,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,null,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FileTask> findFileTasksByDeviceIdAndRemoteId(String userId, int sessionId) {
        // ORDER by fileId ASC fixes the order: rows stored with fileIds 3, 1, 2 come back as 1, 2,
        // 3. getBySessionId and getSyncedFiles pass this order on.
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE sessionId = ? AND userId = ? ORDER by fileId ASC";
        // Two bind arguments: sessionId at 1 and userId at 2, in the order of the WHERE clause.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sessionId);
        _argIndex = 2;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
            final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
            final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
            final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
            final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
            final List<FileTask> _result = new ArrayList<FileTask>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final FileTask _item;
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpSn;
                _tmpSn = _cursor.getString(_cursorIndexOfSn);
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                final int _tmpFileId;
                _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final int _tmpLength;
                _tmpLength = _cursor.getInt(_cursorIndexOfLength);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final SyncStatus _tmpSyncStatus;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
                _tmpSyncStatus = __roomConverters.toSyncStatus(_tmp);
                final FrontStatus _tmpFrontStatus;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
                _tmpFrontStatus = __roomConverters.toFrontStatus(_tmp_1);
                final RecognizeStatus _tmpRecognizeStatus;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
                _tmpRecognizeStatus = __roomConverters.toRecognizeStatus(_tmp_2);
                final int _tmpRecognizing;
                _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final long _tmpRecognizedIndex;
                _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
                final long _tmpProcessIndex;
                _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
                _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpLength,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,null,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up the one file of a session and user. The placeholders run sessionId, fileId, userId.
     */
    @Override
    public FileTask findFileTask(String userId, int sessionId, int fileId) {
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE sessionId = ? AND fileId = ? AND userId = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sessionId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, fileId);
        _argIndex = 3;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
            final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
            final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
            final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
            final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
            final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
            final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
            final FileTask _result;
            // moveToFirst is false on an empty cursor, so no match returns null. If more than one
            // row matches, only the first one is read, and with no ORDER BY which row comes first
            // is not fixed.
            if(_cursor.moveToFirst()) {
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpSn;
                _tmpSn = _cursor.getString(_cursorIndexOfSn);
                final int _tmpSessionId;
                _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
                final int _tmpFileId;
                _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
                final long _tmpCreateOn;
                _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final int _tmpLength;
                _tmpLength = _cursor.getInt(_cursorIndexOfLength);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final SyncStatus _tmpSyncStatus;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
                _tmpSyncStatus = __roomConverters.toSyncStatus(_tmp);
                final FrontStatus _tmpFrontStatus;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
                _tmpFrontStatus = __roomConverters.toFrontStatus(_tmp_1);
                final RecognizeStatus _tmpRecognizeStatus;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
                _tmpRecognizeStatus = __roomConverters.toRecognizeStatus(_tmp_2);
                final int _tmpRecognizing;
                _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final long _tmpRecognizedIndex;
                _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
                final long _tmpProcessIndex;
                _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
                _result = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpLength,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,null,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Goes through insertFileTask, so a task whose key already exists replaces the stored row.
     */
    @Override
    public void addNew(FileTask task) {
        insertFileTask(task);
    }

    /**
     * Forwards to deleteFileTask, which matches only on the task's id.
     */
    @Override
    public void remove(FileTask task) {
        deleteFileTask(task);
    }

    /**
     * Forwards to updateFileTask. A null wave keeps the stored one, and a missing id changes
     * nothing.
     */
    @Override
    public void save(FileTask task) {
        updateFileTask(task);
    }

    /**
     * Returns the session's rows for the user, sorted by fileId ascending.
     */
    @Override
    public List<FileTask> getBySessionId(String userId, int sessionId) {
        return findFileTasksByDeviceIdAndRemoteId(userId, sessionId);
    }

    /**
     * Returns the matching file task without its wave, or null when none matches.
     */
    @Override
    public FileTask getFileTask(String userId, int sessionId, int fileId) {
        return findFileTask(userId, sessionId, fileId);
    }

    /** The session's files whose recognition is done, in fileId order. */
    @Override
    public List<FileTask> getSyncedFiles(String userId, int sessionId) {
        // The filtering runs in Java after all of the session's rows are loaded. For files 1, 2
        // and 3 where only 2 is Recognized, the result is [file 2].
        final List<FileTask> synced = new ArrayList<FileTask>();
        for (FileTask task : findFileTasksByDeviceIdAndRemoteId(userId, sessionId)) {
            // Comparing enums with == is null-safe, so a task whose status is null or any other
            // value is left out.
            if (task.getRecognizeStatus() == RecognizeStatus.Recognized) synced.add(task);
        }
        return synced;
    }

    /**
     * Despite the broader wording, this returns only the rows with a NULL userId, as
     * findAllFileTasks selects.
     */
    @Override
    public List<FileTask> getAllExistedFileTask() {
        return findAllFileTasks();
    }

    /**
     * Deletes every row of that session and user in one transaction.
     */
    @Override
    public void removeBySessionId(String userId, int sessionId) {
        deleteFileTasksByDeviceIdAndRemoteId(userId, sessionId);
    }

    /** Sets the sync status of every file of the session. */
    @Override
    public void updateSyncStatus(String userId, int sessionId, SyncStatus status) {
        // This follows the same pattern as the other shared statements: acquire before the
        // transaction, release after it in finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatusBySession.acquire();
        __db.beginTransaction();
        try {
            final String _tmp = __roomConverters.fromSyncStatus(status);
            // Positions 1 to 3 are status, sessionId, userId. A null converted status writes NULL
            // to every matched row.
            if (_tmp == null) _stmt.bindNull(1); else _stmt.bindString(1, _tmp);
            _stmt.bindLong(2, sessionId);
            if (userId == null) _stmt.bindNull(3); else _stmt.bindString(3, userId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSyncStatusBySession.release(_stmt);
        }
    }

    /**
     * Writes the duration of one file through updateTaskStatus.
     */
    @Override
    public void updateDuration(String userId, int sessionId, int fileId, int duration) {
        updateTaskStatus(userId, sessionId, fileId, duration);
    }

    /**
     * Forwards to updateSyncAndRecognizeStatus, so both columns change in one statement.
     */
    @Override
    public void updateSyncStatusAndRecogined(String userId, int sessionId, int fileId, SyncStatus syncStatus, RecognizeStatus recognizeStatus) {
        updateSyncAndRecognizeStatus(userId, sessionId, fileId, syncStatus, recognizeStatus);
    }

    /**
     * Forwards to updateSyncAndFrontStatus, which sets both columns in one statement.
     */
    @Override
    public void updateSyncStatusAndFrontStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus, FrontStatus frontStatus) {
        updateSyncAndFrontStatus(userId, sessionId, fileId, syncStatus, frontStatus);
    }

    /** Stores the waveform on every file row of the session. */
    @Override
    public void updateWave(String userId, int sessionId, byte[] wave) {
        // A fresh statement is compiled on every call instead of a shared one, so it must be
        // closed here. The finally block does that after the transaction ends.
        final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE FileTask SET wave=? WHERE sessionId = ? AND userId = ? ");
        __db.beginTransaction();
        try {
            // A null wave binds NULL and clears the wave on every matched row. This differs from
            // the insert and update paths, where a null wave keeps the stored one.
            if (wave == null) _stmt.bindNull(1); else _stmt.bindBlob(1, wave);
            _stmt.bindLong(2, sessionId);
            if (userId == null) _stmt.bindNull(3); else _stmt.bindString(3, userId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // An error from closing is swallowed, so it cannot replace an exception already thrown
            // by the update or the transaction.
            try {
                _stmt.close();
            } catch (Exception ignored) {
            }
        }
    }
}
