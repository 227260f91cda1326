package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.a.f;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c;
import android.arch.persistence.room.h;
import android.arch.persistence.room.i;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FileTaskDao over the FileTask table of the given RoomDatabase. Writes use fixed SQL
 * held in adapter and statement objects that the constructor builds once. Reads build a new
 * statement on each call and map each row to a FileTask by column name.
 */
public class FileTaskDaoImpl implements FileTaskDao {
    private final RoomDatabase __db;
    private final c __insertionAdapterOfFileTask;
    private final b_2 __deletionAdapterOfFileTask;
    private final b_2 __updateAdapterOfFileTask;
    private final i __preparedStmtOfUpdateWave;
    private final i __preparedStmtOfDeleteBySessionAndUser;
    private final i __preparedStmtOfUpdateSyncStatusBySession;
    private final i __preparedStmtOfUpdateDuration;
    private final i __preparedStmtOfUpdateLength;
    private final i __preparedStmtOfUpdateSyncStatusByFile;
    private final i __preparedStmtOfUpdateFrontStatus;
    private final i __preparedStmtOfUpdateSyncAndRecognizeStatus;
    private final i __preparedStmtOfUpdateSyncAndFrontStatus;
    private final i __preparedStmtOfUpdateRecognizedIndex;
    private final i __preparedStmtOfUpdateIdAndUser;
    /**
     * One converter instance is shared by every statement in this DAO. It converts the three
     * status types to strings and back.
     */
    private final RoomConverters __roomConverters = new RoomConverters();


    /**
     * All SQL is fixed here. The ? marks in each string set the positions that the methods below
     * bind by number, so editing a query means editing its binding code in the same step.
     */
    public FileTaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFileTask = new c<FileTask>(__db) {
            @Override
            public String a() {
                // With INSERT OR REPLACE, a new row that collides on a unique or primary key makes
                // SQLite delete the old row and insert this one. Every column then takes this
                // task's value, so a null field here replaces whatever was stored. The 18 column
                // names fix positions 1 to 18 used by the binding method below.
                return "INSERT OR REPLACE INTO `FileTask`(`token`,`deviceId`,`sn`,`sessionId`,`fileId`,`createOn`,`duration`,`length`,`json`,`syncStatus`,`frontStatus`,`recognizeStatus`,`recognizing`,`wave`,`userId`,`id`,`recognizedIndex`,`processIndex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(f stmt, FileTask value) {
                if (value.getToken() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getToken());
                }
                if (value.getDeviceId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getDeviceId());
                }
                if (value.getSn() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getSn());
                }
                // These fields are bound without a null check. They are read back with getInt or
                // getLong in the find methods below, so their column types and these bindings must
                // stay numeric together.
                stmt.a(4, value.getSessionId());
                stmt.a(5, value.getFileId());
                stmt.a(6, value.getCreateOn());
                stmt.a(7, value.getDuration());
                stmt.a(8, value.getLength());
                if (value.getJson() == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.getJson());
                }
                final String _tmp;
                // Status values are stored as the strings RoomConverters produces and read back
                // with the matching to* methods. The from* and to* pair for each status type must
                // stay inverse of each other, or a stored status will not load back as the same
                // value.
                _tmp = __roomConverters.fromSyncStatus(value.getSyncStatus());
                if (_tmp == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __roomConverters.fromFrontStatus(value.getFrontStatus());
                if (_tmp_1 == null) {
                    stmt.a(11);
                } else {
                    stmt.a(11, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __roomConverters.fromRecognizeStatus(value.getRecognizeStatus());
                if (_tmp_2 == null) {
                    stmt.a(12);
                } else {
                    stmt.a(12, _tmp_2);
                }
                stmt.a(13, value.getRecognizing());
                if (value.getWave() == null) {
                    stmt.a(14);
                } else {
                    stmt.a(14, value.getWave());
                }
                if (value.getUserId() == null) {
                    stmt.a(15);
                } else {
                    stmt.a(15, value.getUserId());
                }
                // The id is nullable at binding time and is also the key that the delete and
                // update adapters match on.
                if (value.getId() == null) {
                    stmt.a(16);
                } else {
                    stmt.a(16, value.getId());
                }
                // recognizedIndex and processIndex take the last two positions. They are read back
                // with getLong, so their values must fit a Java long.
                stmt.a(17, value.getRecognizedIndex());
                stmt.a(18, value.getProcessIndex());
            }
        };
        this.__deletionAdapterOfFileTask = new b_2<FileTask>(__db) {
            @Override
            public String a() {
                // Deletion matches on id alone. Every other field of the passed task is ignored,
                // so two tasks with the same id delete the same row.
                return "DELETE FROM `FileTask` WHERE `id` = ?";
            }

            @Override
            public void a(f stmt, FileTask value) {
                if (value.getId() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfFileTask = new b_2<FileTask>(__db) {
            @Override
            public String a() {
                // With UPDATE OR ABORT, a constraint violation aborts this statement, undoes its
                // changes and raises an error. If no row has the given id, nothing changes and no
                // error is raised.
                return "UPDATE OR ABORT `FileTask` SET `token` = ?,`deviceId` = ?,`sn` = ?,`sessionId` = ?,`fileId` = ?,`createOn` = ?,`duration` = ?,`length` = ?,`json` = ?,`syncStatus` = ?,`frontStatus` = ?,`recognizeStatus` = ?,`recognizing` = ?,`wave` = ?,`userId` = ?,`id` = ?,`recognizedIndex` = ?,`processIndex` = ? WHERE `id` = ?";
            }

            @Override
            public void a(f stmt, FileTask value) {
                if (value.getToken() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getToken());
                }
                if (value.getDeviceId() == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getDeviceId());
                }
                if (value.getSn() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getSn());
                }
                stmt.a(4, value.getSessionId());
                stmt.a(5, value.getFileId());
                stmt.a(6, value.getCreateOn());
                stmt.a(7, value.getDuration());
                stmt.a(8, value.getLength());
                if (value.getJson() == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, value.getJson());
                }
                final String _tmp;
                _tmp = __roomConverters.fromSyncStatus(value.getSyncStatus());
                if (_tmp == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __roomConverters.fromFrontStatus(value.getFrontStatus());
                if (_tmp_1 == null) {
                    stmt.a(11);
                } else {
                    stmt.a(11, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __roomConverters.fromRecognizeStatus(value.getRecognizeStatus());
                if (_tmp_2 == null) {
                    stmt.a(12);
                } else {
                    stmt.a(12, _tmp_2);
                }
                stmt.a(13, value.getRecognizing());
                if (value.getWave() == null) {
                    stmt.a(14);
                } else {
                    stmt.a(14, value.getWave());
                }
                if (value.getUserId() == null) {
                    stmt.a(15);
                } else {
                    stmt.a(15, value.getUserId());
                }
                if (value.getId() == null) {
                    stmt.a(16);
                } else {
                    stmt.a(16, value.getId());
                }
                stmt.a(17, value.getRecognizedIndex());
                stmt.a(18, value.getProcessIndex());
                // Position 19 feeds the WHERE clause and reads the same getId() as the SET id at
                // position 16. The row is therefore found by the id the task already carries. This
                // path cannot move a row to a new id; it rewrites every column of the row that
                // already has that id.
                if (value.getId() == null) {
                    stmt.a(19);
                } else {
                    stmt.a(19, value.getId());
                }
            }
        };
        this.__preparedStmtOfUpdateWave = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET wave=? WHERE sessionId = ? AND userId = ?  AND fileId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteBySessionAndUser = new i(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM FileTask WHERE sessionId = ? AND userId = ? ";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSyncStatusBySession = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET syncStatus=? WHERE sessionId = ? AND userId = ? ";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDuration = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET duration=? WHERE sessionId = ? AND fileId = ? AND userId = ? ";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateLength = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET length=? WHERE sessionId = ? AND fileId = ? AND userId = ? ";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSyncStatusByFile = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET syncStatus=? WHERE sessionId = ?  AND userId = ? AND fileId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFrontStatus = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET frontStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSyncAndRecognizeStatus = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET syncStatus=?, recognizeStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSyncAndFrontStatus = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET syncStatus=?, frontStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateRecognizedIndex = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET syncStatus=?, recognizeStatus=? ,recognizedIndex=? WHERE sessionId = ? AND userId = ? AND fileId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateIdAndUser = new i(__db) {
            @Override
            public String a() {
                final String _query = "UPDATE FileTask SET id=? And userId=?";
                return _query;
            }
        };
    }

    @Override
    public void insertFileTask(FileTask task) {
        // The write sits between __db.f() and __db.h(). If the write throws, h() is never reached,
        // while g() in the finally block runs either way. Any extra statement that must share this
        // outcome has to go between f() and h().
        __db.f();
        try {
            __insertionAdapterOfFileTask.a(task);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void insertFileTasks(List<FileTask> tasks) {
        __db.f();
        try {
            // The whole list goes through one call inside a single f()/h()/g() bracket. An
            // exception on any element skips h() for the entire batch, not just for that element.
            __insertionAdapterOfFileTask.a(tasks);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void deleteFileTask(FileTask task) {
        __db.f();
        try {
            __deletionAdapterOfFileTask.a(task);
            __db.h();
        } finally {
            __db.g();
        }
    }

    @Override
    public void updateFileTask(FileTask task) {
        __db.f();
        try {
            __updateAdapterOfFileTask.a(task);
            __db.h();
        } finally {
            __db.g();
        }
    }

    /**
     * Despite the name, rows are matched by the sessionId and userId columns; deviceId plays no
     * part. All files of that session for that user are deleted in one statement. The query puts
     * sessionId first and userId second.
     */
    @Override
    public void deleteFileTasksByDeviceIdAndRemoteId(String userId, int sessionId) {
        final f _stmt = __preparedStmtOfDeleteBySessionAndUser.c();
        __db.f();
        try {
            int _argIndex = 1;
            _stmt.a(_argIndex, sessionId);
            _argIndex = 2;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            // The statement taken from c() at the start is passed back through a(_stmt) in
            // finally, after g(). This happens on every path, including when execution throws.
            __preparedStmtOfDeleteBySessionAndUser.a(_stmt);
        }
    }


    /**
     * Despite the name, this writes only the duration column, for the rows matching session, file
     * and user. The status columns are left as they are.
     */
    @Override
    public void updateTaskStatus(String userId, int sessionId, int fileId, int duration) {
        final f _stmt = __preparedStmtOfUpdateDuration.c();
        __db.f();
        try {
            int _argIndex = 1;
            _stmt.a(_argIndex, duration);
            _argIndex = 2;
            _stmt.a(_argIndex, sessionId);
            _argIndex = 3;
            _stmt.a(_argIndex, fileId);
            _argIndex = 4;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfUpdateDuration.a(_stmt);
        }
    }

    /**
     * Writes only the length column, for the rows matching session, file and user.
     */
    @Override
    public void updateRecognizeProgress(String userId, int sessionId, int fileId, int length) {
        final f _stmt = __preparedStmtOfUpdateLength.c();
        __db.f();
        try {
            int _argIndex = 1;
            _stmt.a(_argIndex, length);
            _argIndex = 2;
            _stmt.a(_argIndex, sessionId);
            _argIndex = 3;
            _stmt.a(_argIndex, fileId);
            _argIndex = 4;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfUpdateLength.a(_stmt);
        }
    }

    @Override
    public void updateSyncStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus) {
        final f _stmt = __preparedStmtOfUpdateSyncStatusByFile.c();
        __db.f();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromSyncStatus(syncStatus);
            if (_tmp == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _tmp);
            }
            _argIndex = 2;
            _stmt.a(_argIndex, sessionId);
            // This query's WHERE clause lists sessionId, then userId, then fileId, so userId goes
            // to position 3 and fileId to position 4. The other per-file updates put fileId third
            // and userId fourth. Positions must follow the order of the ? marks in the query text,
            // not the order of the method's arguments.
            _argIndex = 3;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _argIndex = 4;
            _stmt.a(_argIndex, fileId);
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfUpdateSyncStatusByFile.a(_stmt);
        }
    }

    /**
     * Here fileId is position 3 and userId is position 4, as in the query text. This differs from
     * updateSyncStatus.
     */
    @Override
    public void updateFrontStatus(String userId, int sessionId, int fileId, FrontStatus status) {
        final f _stmt = __preparedStmtOfUpdateFrontStatus.c();
        __db.f();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromFrontStatus(status);
            if (_tmp == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _tmp);
            }
            _argIndex = 2;
            _stmt.a(_argIndex, sessionId);
            _argIndex = 3;
            _stmt.a(_argIndex, fileId);
            _argIndex = 4;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfUpdateFrontStatus.a(_stmt);
        }
    }

    /**
     * Both status columns are set by a single UPDATE, so one statement writes them together for
     * the matched rows.
     */
    @Override
    public void updateSyncAndRecognizeStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus, RecognizeStatus recognizeStatus) {
        final f _stmt = __preparedStmtOfUpdateSyncAndRecognizeStatus.c();
        __db.f();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromSyncStatus(syncStatus);
            if (_tmp == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _tmp);
            }
            _argIndex = 2;
            final String _tmp_1;
            _tmp_1 = __roomConverters.fromRecognizeStatus(recognizeStatus);
            if (_tmp_1 == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _tmp_1);
            }
            _argIndex = 3;
            _stmt.a(_argIndex, sessionId);
            _argIndex = 4;
            _stmt.a(_argIndex, fileId);
            _argIndex = 5;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfUpdateSyncAndRecognizeStatus.a(_stmt);
        }
    }

    /**
     * The parameter named recognizeStatus is a FrontStatus and is written to the frontStatus
     * column. The recognizeStatus column is not touched by this method.
     */
    @Override
    public void updateSyncAndFrontStatus(String userId, int sessionId, int fileId, SyncStatus syncStatus, FrontStatus recognizeStatus) {
        final f _stmt = __preparedStmtOfUpdateSyncAndFrontStatus.c();
        __db.f();
        try {
            int _argIndex = 1;
            final String _tmp;
            _tmp = __roomConverters.fromSyncStatus(syncStatus);
            if (_tmp == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _tmp);
            }
            _argIndex = 2;
            final String _tmp_1;
            _tmp_1 = __roomConverters.fromFrontStatus(recognizeStatus);
            if (_tmp_1 == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _tmp_1);
            }
            _argIndex = 3;
            _stmt.a(_argIndex, sessionId);
            _argIndex = 4;
            _stmt.a(_argIndex, fileId);
            _argIndex = 5;
            if (userId == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, userId);
            }
            _stmt.a();
            __db.h();
        } finally {
            __db.g();
            __preparedStmtOfUpdateSyncAndFrontStatus.a(_stmt);
        }
    }

    @Override
    public List<FileTask> findAllFileTasks() {
        // Returns only rows whose userId is NULL. The query needs IS NULL here, because an =
        // comparison with NULL is never true in SQL. There is no ORDER BY, so the order of the
        // returned list is unspecified.
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE userId is NULL ";
        final h _statement = h.a(_sql, 0);
        final Cursor _cursor = __db.a(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the name is not in the
            // result. Every name looked up here must appear in the SELECT list above, and wave
            // appears in neither place.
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
            // The list is sized from the cursor's row count. When no row matches, an empty list is
            // returned, never null.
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
                // the wave column is not selected, so loaded tasks carry no wave
                _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpLength,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,null,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and b() is called on the statement in finally. This happens on
            // every path, including when a column lookup or a converter throws during mapping.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<FileTask> findFileTasksByDeviceId(String userId) {
        // Matches on the userId column only, so the result spans every session of that user. There
        // is no ORDER BY, so the order of the list is unspecified.
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE userId = ? ";
        final h _statement = h.a(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, userId);
        }
        final Cursor _cursor = __db.a(_statement);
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
                // Constructor arguments follow the insert column order, token through
                // processIndex. Keep them aligned with the column indices read above when a column
                // is added or moved.
                _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpLength,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,null,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<FileTask> findFileTasksByDeviceIdAndRemoteId(String userId, int sessionId) {
        // Of the list queries shown, this is the only one with an ORDER BY. A session's files come
        // back sorted by ascending fileId, for example fileIds 1, 2, 3 whatever their insertion
        // order.
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE sessionId = ? AND userId = ? ORDER by fileId ASC";
        final h _statement = h.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, sessionId);
        _argIndex = 2;
        if (userId == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, userId);
        }
        final Cursor _cursor = __db.a(_statement);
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
            _statement.b();
        }
    }

    @Override
    public FileTask findFileTask(String userId, int sessionId, int fileId) {
        // Only the first row of the result is mapped. There is no ORDER BY, so if several rows
        // share this session, file and user, which one is returned is unspecified.
        final String _sql = "SELECT token,deviceId,sn,sessionId,fileId,createOn,duration,length,json,syncStatus,frontStatus,recognizeStatus,recognizing,userId,id,recognizedIndex,processIndex FROM FileTask WHERE sessionId = ? AND fileId = ? AND userId = ? ";
        final h _statement = h.a(_sql, 3);
        int _argIndex = 1;
        _statement.a(_argIndex, sessionId);
        _argIndex = 2;
        _statement.a(_argIndex, fileId);
        _argIndex = 3;
        if (userId == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, userId);
        }
        final Cursor _cursor = __db.a(_statement);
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
            // If the cursor has no rows, moveToFirst() returns false and the method returns null.
            // Callers must handle null.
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
            _statement.b();
        }
    }
}
