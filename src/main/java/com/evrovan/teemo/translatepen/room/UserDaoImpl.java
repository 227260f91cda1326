/*
 * Persists and reads User rows in a Room database, and keeps a numeric login flag in the is_login
 * column. The constructor prepares an INSERT OR REPLACE adapter, a delete adapter and a full-row
 * update adapter, both matching on user_id, plus five shared UPDATE statements for single fields
 * and the login flag. Every write method wraps its work in beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception thrown before the success mark
 * rolls the write back. The read methods take a pooled query, map rows through the 17-argument
 * User constructor in column order, and close the cursor and release the query in finally.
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

public class UserDaoImpl implements UserDao {
    /**
     * Every adapter and shared statement below is created against this database, and every
     * transaction and query goes through it.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole User with INSERT OR REPLACE. Only insertUser uses it.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Deletes the row whose user_id equals the entity's user_id. Only deleteUser uses it.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites all 17 columns of the row matched by user_id. Only updateUser uses it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * These statements are compiled once and shared. Each method takes one with acquire and hands
     * it back with release in its finally block, after the transaction ends.
     */
    private final SharedSQLiteStatement updateProfileStatement;
    private final SharedSQLiteStatement clearLoginStatement;
    private final SharedSQLiteStatement updateSgunionidStatement;
    private final SharedSQLiteStatement updateHeadStatement;
    private final SharedSQLiteStatement updateNickNameStatement;

    public UserDaoImpl(RoomDatabase database) {
        this.database = database;
        // The placeholder numbers in bind follow the column order of this INSERT, from user_id at
        // 1 to sgunionid at 17. Reordering one side without the other writes values into the wrong
        // columns.
        this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
                    @Override
                    public String createQuery() {
                        // If the new row clashes with a stored row on a unique constraint, SQLite
                        // deletes the old row and inserts this one, so insertUser can overwrite an
                        // existing user rather than fail.
                        return "INSERT OR REPLACE INTO `user`(`user_id`,`common_user_id`,`token`,`phone`,`nick_name`,`gender`,`career_id`,`career`,`head`,`pst_sgid`,`pst_userid`,`pst_uniqname`,`is_login`,`login_type`,`version`,`active`,`sgunionid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, User value) {
                        if (value.getUserId() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getUserId());
                        }
                        if (value.getCommonUserId() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.getCommonUserId());
                        }
                        if (value.getToken() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.getToken());
                        }
                        if (value.getPhone() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.getPhone());
                        }
                        if (value.getNickName() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, value.getNickName());
                        }
                        if (value.getGender() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, value.getGender());
                        }
                        // career_id, is_login, version and active are bound with bindLong and are
                        // never written as NULL. Every other column is a string that becomes NULL
                        // when its getter returns null.
                        stmt.bindLong(7, value.getCareerId());
                        if (value.getCareer() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.getCareer());
                        }
                        if (value.getHead() == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindString(9, value.getHead());
                        }
                        if (value.getPstSgid() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, value.getPstSgid());
                        }
                        if (value.getPstUserId() == null) {
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, value.getPstUserId());
                        }
                        if (value.getPstUniqName() == null) {
                            stmt.bindNull(12);
                        } else {
                            stmt.bindString(12, value.getPstUniqName());
                        }
                        // isLogin() is stored as a number. getLoginUser selects rows whose value
                        // is exactly 1, and updateUserProfile and clearUsers write 1 and 0 into
                        // this column.
                        stmt.bindLong(13, value.isLogin());
                        if (value.getLoginType() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, value.getLoginType());
                        }
                        stmt.bindLong(15, value.getVersion());
                        stmt.bindLong(16, value.getActive());
                        if (value.getSgunionid() == null) {
                            stmt.bindNull(17);
                        } else {
                            stmt.bindString(17, value.getSgunionid());
                        }
                    }
                };
        // Only user_id is bound, so no other field of the passed User affects which row is
        // removed. A null user_id binds NULL, which matches no row.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `user` WHERE `user_id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, User value) {
                        if (value.getUserId() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getUserId());
                        }
                    }
                };
        // The SET list covers the same 17 columns in the same order as the INSERT, and a WHERE on
        // user_id adds an 18th placeholder.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
                    @Override
                    public String createQuery() {
                        // OR ABORT makes a constraint violation fail the statement with an
                        // exception. That exception leaves handle, skips setTransactionSuccessful
                        // and rolls back updateUser's transaction.
                        return "UPDATE OR ABORT `user` SET `user_id` = ?,`common_user_id` = ?,`token` = ?,`phone` = ?,`nick_name` = ?,`gender` = ?,`career_id` = ?,`career` = ?,`head` = ?,`pst_sgid` = ?,`pst_userid` = ?,`pst_uniqname` = ?,`is_login` = ?,`login_type` = ?,`version` = ?,`active` = ?,`sgunionid` = ? WHERE `user_id` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, User value) {
                        if (value.getUserId() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getUserId());
                        }
                        if (value.getCommonUserId() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.getCommonUserId());
                        }
                        if (value.getToken() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.getToken());
                        }
                        if (value.getPhone() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.getPhone());
                        }
                        if (value.getNickName() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, value.getNickName());
                        }
                        if (value.getGender() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, value.getGender());
                        }
                        stmt.bindLong(7, value.getCareerId());
                        if (value.getCareer() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.getCareer());
                        }
                        if (value.getHead() == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindString(9, value.getHead());
                        }
                        if (value.getPstSgid() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, value.getPstSgid());
                        }
                        if (value.getPstUserId() == null) {
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, value.getPstUserId());
                        }
                        if (value.getPstUniqName() == null) {
                            stmt.bindNull(12);
                        } else {
                            stmt.bindString(12, value.getPstUniqName());
                        }
                        stmt.bindLong(13, value.isLogin());
                        if (value.getLoginType() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, value.getLoginType());
                        }
                        stmt.bindLong(15, value.getVersion());
                        stmt.bindLong(16, value.getActive());
                        if (value.getSgunionid() == null) {
                            stmt.bindNull(17);
                        } else {
                            stmt.bindString(17, value.getSgunionid());
                        }
                        // Position 18 comes from the same getter as position 1. For a User with
                        // user_id u1, both get u1, so the stored u1 row is rewritten in full and
                        // user_id itself cannot change through this path. If no row u1 exists,
                        // zero rows change and nothing is thrown.
                        if (value.getUserId() == null) {
                            stmt.bindNull(18);
                        } else {
                            stmt.bindString(18, value.getUserId());
                        }
                    }
                };
        // One statement sets five profile columns and forces is_login to 1 on the row whose
        // user_id matches. Other rows are not touched.
        this.updateProfileStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET nick_name=?, gender=?, career_id=?, career=?, head=?, is_login=1 WHERE user_id = ?";
            }
        };
        // There is no WHERE clause, so the flag is reset to 0 on every row, and no row is removed.
        this.clearLoginStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET is_login = 0";
            }
        };
        // Changes only sgunionid on the row chosen by the second placeholder.
        this.updateSgunionidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET sgunionid = ? WHERE user_id = ? ";
            }
        };
        // Changes only the head column on the row chosen by the second placeholder.
        this.updateHeadStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET head = ? WHERE user_id = ? ";
            }
        };
        // Changes only nick_name on the row chosen by the second placeholder.
        this.updateNickNameStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET nick_name = ? WHERE user_id = ? ";
            }
        };
    }

    @Override
    public void insertUser(User user) {
        // A single-row insert still runs in a transaction, so a failing insert is rolled back by
        // endTransaction in finally.
        database.beginTransaction();
        try {
            insertionAdapter.insert(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    @Override
    public void updateUser(User user) {
        database.beginTransaction();
        try {
            // handle runs the UPDATE once for this entity. When no row has that user_id, nothing
            // changes and no error is raised.
            updateAdapter.handle(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void updateUserProfile(String nickName, String gender, int careerId, String career, String head, String userId) {
        // The statement is taken before the transaction begins and released only after it ends, so
        // this call holds its bindings for the whole write.
        final SupportSQLiteStatement stmt = updateProfileStatement.acquire();
        database.beginTransaction();
        try {
            // Bindings follow the SQL's placeholder order: nickName 1, gender 2, careerId 3,
            // career 4, head 5, then userId 6 for the WHERE. careerId is a primitive int and is
            // always bound.
            if (nickName == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, nickName);
            }
            if (gender == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, gender);
            }
            stmt.bindLong(3, careerId);
            if (career == null) {
                stmt.bindNull(4);
            } else {
                stmt.bindString(4, career);
            }
            if (head == null) {
                stmt.bindNull(5);
            } else {
                stmt.bindString(5, head);
            }
            if (userId == null) {
                stmt.bindNull(6);
            } else {
                stmt.bindString(6, userId);
            }
            // A userId that matches no row, or a null one, updates nothing and raises no error.
            // The method returns nothing, so the caller cannot tell these cases apart.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateProfileStatement.release(stmt);
        }
    }

    @Override
    public void clearUsers() {
        // Rows stay in the table and only the login flag is reset. Afterwards getLoginUser returns
        // null until some row gets is_login = 1 again, for example through updateUserProfile or an
        // insert whose isLogin() is 1.
        final SupportSQLiteStatement stmt = clearLoginStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete runs the statement with no bound parameters, because the SQL has
            // no placeholders.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearLoginStatement.release(stmt);
        }
    }

    @Override
    public void updateSgUnionId(String sgid, String userid) {
        // Runs the shared sgunionid UPDATE in its own transaction and releases the statement after
        // the transaction ends. A call that matches no row changes nothing and returns silently.
        final SupportSQLiteStatement stmt = updateSgunionidStatement.acquire();
        database.beginTransaction();
        try {
            if (userid == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, userid);
            }
            if (sgid == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, sgid);
            }
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateSgunionidStatement.release(stmt);
        }
    }

    @Override
    public void updateHeader(String userid, String header) {
        // header fills the SET value and userid fills the WHERE. With a null userid, no row
        // matches and nothing is written.
        final SupportSQLiteStatement stmt = updateHeadStatement.acquire();
        database.beginTransaction();
        try {
            if (header == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, header);
            }
            if (userid == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, userid);
            }
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateHeadStatement.release(stmt);
        }
    }

    @Override
    public void updateNickname(String userid, String nickname) {
        // nickname fills the SET value and userid fills the WHERE. This is the same pattern as
        // updateHeader, with the same outcome for a null or unknown userid.
        final SupportSQLiteStatement stmt = updateNickNameStatement.acquire();
        database.beginTransaction();
        try {
            if (nickname == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, nickname);
            }
            if (userid == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, userid);
            }
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateNickNameStatement.release(stmt);
        }
    }

    @Override
    public User getUserById(String userId) {
        // Returns the row for userId, or null. A null userId binds NULL, and user_id = NULL is
        // never true, so the method then always returns null.
        final String _sql = "SELECT * FROM user WHERE user_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Every column index is resolved by name before the cursor moves. A column missing
            // from the table throws here, before any field is read.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfCommonUserId = _cursor.getColumnIndexOrThrow("common_user_id");
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfCareerId = _cursor.getColumnIndexOrThrow("career_id");
            final int _cursorIndexOfCareer = _cursor.getColumnIndexOrThrow("career");
            final int _cursorIndexOfHead = _cursor.getColumnIndexOrThrow("head");
            final int _cursorIndexOfPstSgid = _cursor.getColumnIndexOrThrow("pst_sgid");
            final int _cursorIndexOfPstUserId = _cursor.getColumnIndexOrThrow("pst_userid");
            final int _cursorIndexOfPstUniqName = _cursor.getColumnIndexOrThrow("pst_uniqname");
            final int _cursorIndexOfIsLogin = _cursor.getColumnIndexOrThrow("is_login");
            final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("login_type");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfSgunionid = _cursor.getColumnIndexOrThrow("sgunionid");
            final User _result;
            // moveToFirst is false on an empty result, which yields null instead of an exception.
            // At most one row is read, even if several match.
            if(_cursor.moveToFirst()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpCommonUserId;
                _tmpCommonUserId = _cursor.getString(_cursorIndexOfCommonUserId);
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                final String _tmpNickName;
                _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                final String _tmpGender;
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                final int _tmpCareerId;
                // Numeric columns are read with getInt, except version, which uses getLong. A
                // change to a field's type in User needs the matching getter changed here and in
                // the other two read methods.
                _tmpCareerId = _cursor.getInt(_cursorIndexOfCareerId);
                final String _tmpCareer;
                _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
                final String _tmpHead;
                _tmpHead = _cursor.getString(_cursorIndexOfHead);
                final String _tmpPstSgid;
                _tmpPstSgid = _cursor.getString(_cursorIndexOfPstSgid);
                final String _tmpPstUserId;
                _tmpPstUserId = _cursor.getString(_cursorIndexOfPstUserId);
                final String _tmpPstUniqName;
                _tmpPstUniqName = _cursor.getString(_cursorIndexOfPstUniqName);
                final int _tmpIsLogin;
                _tmpIsLogin = _cursor.getInt(_cursorIndexOfIsLogin);
                final String _tmpLoginType;
                _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final String _tmpSgunionid;
                _tmpSgunionid = _cursor.getString(_cursorIndexOfSgunionid);
                // The argument order must match the User constructor. It is the same column order
                // used by the INSERT and UPDATE bindings.
                _result = new User(_tmpUserId,_tmpCommonUserId,_tmpToken,_tmpPhone,_tmpNickName,_tmpGender,_tmpCareerId,_tmpCareer,_tmpHead,_tmpPstSgid,_tmpPstUserId,_tmpPstUniqName,_tmpIsLogin,_tmpLoginType,_tmpVersion,_tmpActive,_tmpSgunionid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.release() called in finally, even when reading a
            // column throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public User getLoginUser() {
        final String _sql = "SELECT * FROM user WHERE is_login = 1";
        // The query has no parameters, so the pool is asked for a query with zero bind slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfCommonUserId = _cursor.getColumnIndexOrThrow("common_user_id");
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfCareerId = _cursor.getColumnIndexOrThrow("career_id");
            final int _cursorIndexOfCareer = _cursor.getColumnIndexOrThrow("career");
            final int _cursorIndexOfHead = _cursor.getColumnIndexOrThrow("head");
            final int _cursorIndexOfPstSgid = _cursor.getColumnIndexOrThrow("pst_sgid");
            final int _cursorIndexOfPstUserId = _cursor.getColumnIndexOrThrow("pst_userid");
            final int _cursorIndexOfPstUniqName = _cursor.getColumnIndexOrThrow("pst_uniqname");
            final int _cursorIndexOfIsLogin = _cursor.getColumnIndexOrThrow("is_login");
            final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("login_type");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfSgunionid = _cursor.getColumnIndexOrThrow("sgunionid");
            final User _result;
            // If several rows have is_login = 1, only the first one the cursor yields is returned.
            // The query has no ORDER BY, so which row comes first is not fixed. With no logged-in
            // row, the result is null.
            if(_cursor.moveToFirst()) {
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpCommonUserId;
                _tmpCommonUserId = _cursor.getString(_cursorIndexOfCommonUserId);
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                final String _tmpNickName;
                _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                final String _tmpGender;
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                final int _tmpCareerId;
                _tmpCareerId = _cursor.getInt(_cursorIndexOfCareerId);
                final String _tmpCareer;
                _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
                final String _tmpHead;
                _tmpHead = _cursor.getString(_cursorIndexOfHead);
                final String _tmpPstSgid;
                _tmpPstSgid = _cursor.getString(_cursorIndexOfPstSgid);
                final String _tmpPstUserId;
                _tmpPstUserId = _cursor.getString(_cursorIndexOfPstUserId);
                final String _tmpPstUniqName;
                _tmpPstUniqName = _cursor.getString(_cursorIndexOfPstUniqName);
                final int _tmpIsLogin;
                _tmpIsLogin = _cursor.getInt(_cursorIndexOfIsLogin);
                final String _tmpLoginType;
                _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final String _tmpSgunionid;
                _tmpSgunionid = _cursor.getString(_cursorIndexOfSgunionid);
                // The login user is built field by field exactly as in getUserById, so a column
                // added to the table must be added to all three read methods.
                _result = new User(_tmpUserId,_tmpCommonUserId,_tmpToken,_tmpPhone,_tmpNickName,_tmpGender,_tmpCareerId,_tmpCareer,_tmpHead,_tmpPstSgid,_tmpPstUserId,_tmpPstUniqName,_tmpIsLogin,_tmpLoginType,_tmpVersion,_tmpActive,_tmpSgunionid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<User> getUsersByUserId(String userId) {
        // Returns every user except the given one. With users a, b and c stored, passing b gives a
        // and c. Rows whose user_id is NULL are also left out, because NULL != x is not true in
        // SQL. For the same reason a null userId gives an empty list.
        final String _sql = "SELECT * FROM user WHERE user_id != ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfCommonUserId = _cursor.getColumnIndexOrThrow("common_user_id");
            final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nick_name");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfCareerId = _cursor.getColumnIndexOrThrow("career_id");
            final int _cursorIndexOfCareer = _cursor.getColumnIndexOrThrow("career");
            final int _cursorIndexOfHead = _cursor.getColumnIndexOrThrow("head");
            final int _cursorIndexOfPstSgid = _cursor.getColumnIndexOrThrow("pst_sgid");
            final int _cursorIndexOfPstUserId = _cursor.getColumnIndexOrThrow("pst_userid");
            final int _cursorIndexOfPstUniqName = _cursor.getColumnIndexOrThrow("pst_uniqname");
            final int _cursorIndexOfIsLogin = _cursor.getColumnIndexOrThrow("is_login");
            final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("login_type");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfSgunionid = _cursor.getColumnIndexOrThrow("sgunionid");
            // The cursor's row count sets the list's starting capacity before the rows are walked.
            final List<User> _result = new ArrayList<User>(_cursor.getCount());
            // moveToNext starts before the first row, so every matching row is visited once, in
            // the order the cursor returns them.
            while(_cursor.moveToNext()) {
                final User _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpCommonUserId;
                _tmpCommonUserId = _cursor.getString(_cursorIndexOfCommonUserId);
                final String _tmpToken;
                _tmpToken = _cursor.getString(_cursorIndexOfToken);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                final String _tmpNickName;
                _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                final String _tmpGender;
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                final int _tmpCareerId;
                _tmpCareerId = _cursor.getInt(_cursorIndexOfCareerId);
                final String _tmpCareer;
                _tmpCareer = _cursor.getString(_cursorIndexOfCareer);
                final String _tmpHead;
                _tmpHead = _cursor.getString(_cursorIndexOfHead);
                final String _tmpPstSgid;
                _tmpPstSgid = _cursor.getString(_cursorIndexOfPstSgid);
                final String _tmpPstUserId;
                _tmpPstUserId = _cursor.getString(_cursorIndexOfPstUserId);
                final String _tmpPstUniqName;
                _tmpPstUniqName = _cursor.getString(_cursorIndexOfPstUniqName);
                final int _tmpIsLogin;
                _tmpIsLogin = _cursor.getInt(_cursorIndexOfIsLogin);
                final String _tmpLoginType;
                _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final String _tmpSgunionid;
                _tmpSgunionid = _cursor.getString(_cursorIndexOfSgunionid);
                _item = new User(_tmpUserId,_tmpCommonUserId,_tmpToken,_tmpPhone,_tmpNickName,_tmpGender,_tmpCareerId,_tmpCareer,_tmpHead,_tmpPstSgid,_tmpPstUserId,_tmpPstUniqName,_tmpIsLogin,_tmpLoginType,_tmpVersion,_tmpActive,_tmpSgunionid);
                _result.add(_item);
            }
            // The list is never null, and it is empty when no row matches.
            return _result;
        } finally {
            // The cursor is closed and the query returned to the pool even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteUser(User user) {
        // handle deletes by user_id inside a transaction. A User whose user_id is not stored
        // changes nothing and raises no error.
        database.beginTransaction();
        try {
            deleteAdapter.handle(user);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
