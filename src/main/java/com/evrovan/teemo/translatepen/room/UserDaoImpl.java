package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserDaoImpl implements UserDao {
    private final RoomDatabase database;

    private final android.arch.persistence.room.c insertionAdapter;

    private final android.arch.persistence.room.b_2 deleteAdapter;

    private final android.arch.persistence.room.b_2 updateAdapter;

    private final android.arch.persistence.room.i updateProfileStatement;
    private final android.arch.persistence.room.i clearLoginStatement;
    private final android.arch.persistence.room.i updateSgunionidStatement;
    private final android.arch.persistence.room.i updateHeadStatement;
    private final android.arch.persistence.room.i updateNickNameStatement;

    public UserDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new android.arch.persistence.room.c<User>(database) {
                    @Override
                    public String a() {
                        // The 17 placeholders are bound by position in the column order written
                        // here. Changing this list means changing the binder below,
                        // updateAdapter's SQL and binder, and the three row readers in the same
                        // way.
                        return "INSERT OR REPLACE INTO `user`(`user_id`,`common_user_id`,`token`,`phone`,`nick_name`,`gender`,`career_id`,`career`,`head`,`pst_sgid`,`pst_userid`,`pst_uniqname`,`is_login`,`login_type`,`version`,`active`,`sgunionid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void a(android.arch.persistence.a.f stmt, User value) {
                        if (value.getUserId() == null) {
                            stmt.a(1);
                        } else {
                            stmt.a(1, value.getUserId());
                        }
                        if (value.getCommonUserId() == null) {
                            stmt.a(2);
                        } else {
                            stmt.a(2, value.getCommonUserId());
                        }
                        if (value.getToken() == null) {
                            stmt.a(3);
                        } else {
                            stmt.a(3, value.getToken());
                        }
                        if (value.getPhone() == null) {
                            stmt.a(4);
                        } else {
                            stmt.a(4, value.getPhone());
                        }
                        if (value.getNickName() == null) {
                            stmt.a(5);
                        } else {
                            stmt.a(5, value.getNickName());
                        }
                        if (value.getGender() == null) {
                            stmt.a(6);
                        } else {
                            stmt.a(6, value.getGender());
                        }
                        // career_id, is_login, version and active are bound without a null branch.
                        // Every other position uses the one-argument a(index) form when its getter
                        // returns null.
                        stmt.a(7, value.getCareerId());
                        if (value.getCareer() == null) {
                            stmt.a(8);
                        } else {
                            stmt.a(8, value.getCareer());
                        }
                        if (value.getHead() == null) {
                            stmt.a(9);
                        } else {
                            stmt.a(9, value.getHead());
                        }
                        if (value.getPstSgid() == null) {
                            stmt.a(10);
                        } else {
                            stmt.a(10, value.getPstSgid());
                        }
                        if (value.getPstUserId() == null) {
                            stmt.a(11);
                        } else {
                            stmt.a(11, value.getPstUserId());
                        }
                        if (value.getPstUniqName() == null) {
                            stmt.a(12);
                        } else {
                            stmt.a(12, value.getPstUniqName());
                        }
                        // is_login is stored as a number. getLoginUser selects rows where it is 1,
                        // and clearLoginStatement writes 0.
                        stmt.a(13, value.isLogin());
                        if (value.getLoginType() == null) {
                            stmt.a(14);
                        } else {
                            stmt.a(14, value.getLoginType());
                        }
                        stmt.a(15, value.getVersion());
                        stmt.a(16, value.getActive());
                        if (value.getSgunionid() == null) {
                            stmt.a(17);
                        } else {
                            stmt.a(17, value.getSgunionid());
                        }
                    }
                };
        this.deleteAdapter = new android.arch.persistence.room.b_2<User>(database) {
                    @Override
                    public String a() {
                        // The row is matched on user_id alone. No other field of the passed User
                        // affects which row is deleted.
                        return "DELETE FROM `user` WHERE `user_id` = ?";
                    }

                    @Override
                    public void a(android.arch.persistence.a.f stmt, User value) {
                        if (value.getUserId() == null) {
                            stmt.a(1);
                        } else {
                            stmt.a(1, value.getUserId());
                        }
                    }
                };
        this.updateAdapter = new android.arch.persistence.room.b_2<User>(database) {
                    @Override
                    public String a() {
                        // UPDATE OR ABORT: a constraint violation stops this statement and undoes
                        // what it changed. user_id appears both in SET and in WHERE.
                        return "UPDATE OR ABORT `user` SET `user_id` = ?,`common_user_id` = ?,`token` = ?,`phone` = ?,`nick_name` = ?,`gender` = ?,`career_id` = ?,`career` = ?,`head` = ?,`pst_sgid` = ?,`pst_userid` = ?,`pst_uniqname` = ?,`is_login` = ?,`login_type` = ?,`version` = ?,`active` = ?,`sgunionid` = ? WHERE `user_id` = ?";
                    }

                    @Override
                    public void a(android.arch.persistence.a.f stmt, User value) {
                        if (value.getUserId() == null) {
                            stmt.a(1);
                        } else {
                            stmt.a(1, value.getUserId());
                        }
                        if (value.getCommonUserId() == null) {
                            stmt.a(2);
                        } else {
                            stmt.a(2, value.getCommonUserId());
                        }
                        if (value.getToken() == null) {
                            stmt.a(3);
                        } else {
                            stmt.a(3, value.getToken());
                        }
                        if (value.getPhone() == null) {
                            stmt.a(4);
                        } else {
                            stmt.a(4, value.getPhone());
                        }
                        if (value.getNickName() == null) {
                            stmt.a(5);
                        } else {
                            stmt.a(5, value.getNickName());
                        }
                        if (value.getGender() == null) {
                            stmt.a(6);
                        } else {
                            stmt.a(6, value.getGender());
                        }
                        stmt.a(7, value.getCareerId());
                        if (value.getCareer() == null) {
                            stmt.a(8);
                        } else {
                            stmt.a(8, value.getCareer());
                        }
                        if (value.getHead() == null) {
                            stmt.a(9);
                        } else {
                            stmt.a(9, value.getHead());
                        }
                        if (value.getPstSgid() == null) {
                            stmt.a(10);
                        } else {
                            stmt.a(10, value.getPstSgid());
                        }
                        if (value.getPstUserId() == null) {
                            stmt.a(11);
                        } else {
                            stmt.a(11, value.getPstUserId());
                        }
                        if (value.getPstUniqName() == null) {
                            stmt.a(12);
                        } else {
                            stmt.a(12, value.getPstUniqName());
                        }
                        stmt.a(13, value.isLogin());
                        if (value.getLoginType() == null) {
                            stmt.a(14);
                        } else {
                            stmt.a(14, value.getLoginType());
                        }
                        stmt.a(15, value.getVersion());
                        stmt.a(16, value.getActive());
                        if (value.getSgunionid() == null) {
                            stmt.a(17);
                        } else {
                            stmt.a(17, value.getSgunionid());
                        }
                        // Position 18 feeds the WHERE clause from the same getter as position 1,
                        // so the row keeps its key. A User whose id matches no row changes
                        // nothing.
                        if (value.getUserId() == null) {
                            stmt.a(18);
                        } else {
                            stmt.a(18, value.getUserId());
                        }
                    }
                };
        this.updateProfileStatement = new android.arch.persistence.room.i(database) {
            @Override
            public String a() {
                // This statement also sets is_login = 1 for the given user but leaves other rows'
                // is_login alone. More than one row can then read as logged in unless
                // clearLoginStatement runs first.
                return "UPDATE user SET nick_name=?, gender=?, career_id=?, career=?, head=?, is_login=1 WHERE user_id = ?";
            }
        };
        this.clearLoginStatement = new android.arch.persistence.room.i(database) {
            @Override
            public String a() {
                // There is no WHERE, so every row gets is_login = 0. No row is removed.
                return "UPDATE user SET is_login = 0";
            }
        };
        this.updateSgunionidStatement = new android.arch.persistence.room.i(database) {
            @Override
            public String a() {
                // The first placeholder is the new sgunionid value and the second selects the row
                // by user_id.
                return "UPDATE user SET sgunionid = ? WHERE user_id = ? ";
            }
        };
        this.updateHeadStatement = new android.arch.persistence.room.i(database) {
            @Override
            public String a() {
                // The new head value is bound first and user_id second.
                return "UPDATE user SET head = ? WHERE user_id = ? ";
            }
        };
        this.updateNickNameStatement = new android.arch.persistence.room.i(database) {
            @Override
            public String a() {
                // The new nick_name value is bound first and user_id second.
                return "UPDATE user SET nick_name = ? WHERE user_id = ? ";
            }
        };
    }

    @Override
    public void insertUser(User user) {
        // h is reached only if the insertion returns normally. g runs in finally either way, so an
        // exception skips h.
        database.f();
        try {
            insertionAdapter.a(user);
            database.h();
        } finally {
            database.g();
        }
    }


    @Override
    public void updateUser(User user) {
        database.f();
        try {
            deleteAdapter.a(user);
            database.h();
        } finally {
            database.g();
        }

    }

    @Override
    public void updateUserProfile(String nickName, String gender, int careerId, String career, String head, String userId) {
        // The statement is taken before f and passed back to updateProfileStatement.a in finally,
        // after g, so this happens even if binding or execution throws.
        final android.arch.persistence.a.f stmt = updateProfileStatement.c();
        database.f();
        try {
            if (nickName == null) {
                stmt.a(1);
            } else {
                stmt.a(1, nickName);
            }
            if (gender == null) {
                stmt.a(2);
            } else {
                stmt.a(2, gender);
            }
            // careerId is a primitive int, so it has no null branch.
            stmt.a(3, careerId);
            if (career == null) {
                stmt.a(4);
            } else {
                stmt.a(4, career);
            }
            if (head == null) {
                stmt.a(5);
            } else {
                stmt.a(5, head);
            }
            // A null userId binds NULL. "user_id = NULL" never matches, so no row changes and
            // is_login is not set.
            if (userId == null) {
                stmt.a(6);
            } else {
                stmt.a(6, userId);
            }
            stmt.a();
            database.h();
        } finally {
            database.g();
            updateProfileStatement.a(stmt);
        }
    }

    @Override
    public void clearUsers() {
        // This statement has no placeholders, so it is executed without binding anything.
        final android.arch.persistence.a.f stmt = clearLoginStatement.c();
        database.f();
        try {
            stmt.a();
            database.h();
        } finally {
            database.g();
            clearLoginStatement.a(stmt);
        }
    }

    @Override
    public void updateSgUnionId(String sgid, String userid) {
        final android.arch.persistence.a.f stmt = updateSgunionidStatement.c();
        database.f();
        try {
            if (userid == null) {
                stmt.a(1);
            } else {
                stmt.a(1, userid);
            }
            if (sgid == null) {
                stmt.a(2);
            } else {
                stmt.a(2, sgid);
            }
            stmt.a();
            database.h();
        } finally {
            database.g();
            updateSgunionidStatement.a(stmt);
        }
    }

    @Override
    public void updateHeader(String userid, String header) {
        final android.arch.persistence.a.f stmt = updateHeadStatement.c();
        database.f();
        try {
            // header goes to position 1 and userid to position 2, the reverse of the parameter
            // order.
            if (header == null) {
                stmt.a(1);
            } else {
                stmt.a(1, header);
            }
            if (userid == null) {
                stmt.a(2);
            } else {
                stmt.a(2, userid);
            }
            stmt.a();
            database.h();
        } finally {
            database.g();
            updateHeadStatement.a(stmt);
        }
    }

    @Override
    public void updateNickname(String userid, String nickname) {
        final android.arch.persistence.a.f stmt = updateNickNameStatement.c();
        database.f();
        try {
            // nickname goes to position 1 and userid to position 2, the reverse of the parameter
            // order.
            if (nickname == null) {
                stmt.a(1);
            } else {
                stmt.a(1, nickname);
            }
            if (userid == null) {
                stmt.a(2);
            } else {
                stmt.a(2, userid);
            }
            stmt.a();
            database.h();
        } finally {
            database.g();
            updateNickNameStatement.a(stmt);
        }
    }

    @Override
    public User getUserById(String userId) {
        // A null userId matches no row, so the result is null.
        final String _sql = "SELECT * FROM user WHERE user_id = ?";
        final android.arch.persistence.room.h _statement = android.arch.persistence.room.h.a(_sql, 1);
        if (userId == null) {
            _statement.a(1);
        } else {
            _statement.a(1, userId);
        }
        final Cursor _cursor = database.a(_statement);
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
            // Only the first row is read. An empty cursor makes the result null, so callers must
            // handle null.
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
                // version is read as long, while career_id, is_login and active are read as int.
                // These types and the argument order below must match the User constructor.
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final String _tmpSgunionid;
                _tmpSgunionid = _cursor.getString(_cursorIndexOfSgunionid);
                // Constructor arguments follow the same 17-column order used by the insert binder.
                _result = new User(_tmpUserId,_tmpCommonUserId,_tmpToken,_tmpPhone,_tmpNickName,_tmpGender,_tmpCareerId,_tmpCareer,_tmpHead,_tmpPstSgid,_tmpPstUserId,_tmpPstUniqName,_tmpIsLogin,_tmpLoginType,_tmpVersion,_tmpActive,_tmpSgunionid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.b() called in finally, even when reading a
            // column throws.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public User getLoginUser() {
        // If several rows have is_login = 1, only the first is returned. With no ORDER BY, which
        // row that is can change between runs. The 0 passed to h.a matches the query's lack of
        // placeholders.
        final String _sql = "SELECT * FROM user WHERE is_login = 1";
        final android.arch.persistence.room.h _statement = android.arch.persistence.room.h.a(_sql, 0);
        final Cursor _cursor = database.a(_statement);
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
            // An empty result, meaning no user has is_login = 1, returns null.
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
                _result = new User(_tmpUserId,_tmpCommonUserId,_tmpToken,_tmpPhone,_tmpNickName,_tmpGender,_tmpCareerId,_tmpCareer,_tmpHead,_tmpPstSgid,_tmpPstUserId,_tmpPstUniqName,_tmpIsLogin,_tmpLoginType,_tmpVersion,_tmpActive,_tmpSgunionid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<User> getUsersByUserId(String userId) {
        // "!=" returns every user except the given one. A null userId makes the comparison NULL
        // for every row, so the list is empty. Rows whose own user_id is NULL are never returned
        // either.
        final String _sql = "SELECT * FROM user WHERE user_id != ? ";
        final android.arch.persistence.room.h _statement = android.arch.persistence.room.h.a(_sql, 1);
        if (userId == null) {
            _statement.a(1);
        } else {
            _statement.a(1, userId);
        }
        final Cursor _cursor = database.a(_statement);
        try {
            // Column positions are resolved once before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if SELECT * lacks any of these columns.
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
            // The list is presized to the row count. An empty cursor yields an empty list, never
            // null.
            final List<User> _result = new ArrayList<User>(_cursor.getCount());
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
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
