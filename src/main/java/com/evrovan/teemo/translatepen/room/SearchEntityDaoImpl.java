/*
 * Writes SearchEntity rows through Room adapter and statement objects that are all created once in
 * the constructor against a single RoomDatabase. The insertion and update adapters each bind all
 * nine columns in table order, turning null strings and a null createdAt into SQL NULL, and the
 * update binds id a second time for its WHERE clause. deleteSearchRecord removes the rows for one
 * session and one user inside a transaction, using a shared compiled DELETE that it acquires
 * before the transaction and releases after it ends.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

public class SearchEntityDaoImpl implements SearchDao {
    /**
     * Shared by every adapter and statement in this class; transactions opened in
     * deleteSearchRecord run on it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SearchEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchEntity> updateAdapter;
    private final SharedSQLiteStatement deleteBySessionAndUserStatement;
    private final SharedSQLiteStatement updateIdAndUserStatement;

    public SearchEntityDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<SearchEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that clashes with an existing row on a uniqueness
                // constraint delete that row first, so saving an entry again overwrites it instead
                // of failing.
                return "INSERT OR REPLACE INTO `SearchEntity`(`deviceId`,`sessionRemoteId`,`title`,`content`,`address`,`createdAt`,`lastModifiedTime`,`userId`,`id`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SearchEntity searchEntity) {
                // Each nullable string column binds NULL when its getter returns null and the
                // string otherwise, keeping every placeholder bound before the statement runs.
                if (searchEntity.getDeviceId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, searchEntity.getDeviceId());
                }
                // sessionRemoteId and lastModifiedTime are bound with bindLong and no null check,
                // so their getters must always yield a value.
                supportSQLiteStatement.bindLong(2, searchEntity.getSessionRemoteId());
                if (searchEntity.getTitle() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, searchEntity.getTitle());
                }
                if (searchEntity.getContent() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, searchEntity.getContent());
                }
                if (searchEntity.getAddress() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, searchEntity.getAddress());
                }
                // createdAt is a boxed Long; checking for null before longValue() avoids a
                // NullPointerException from unboxing and stores SQL NULL instead.
                if (searchEntity.getCreatedAt() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, searchEntity.getCreatedAt().longValue());
                }
                supportSQLiteStatement.bindLong(7, searchEntity.getLastModifiedTime());
                if (searchEntity.getUserId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, searchEntity.getUserId());
                }
                if (searchEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, searchEntity.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict cancel only this statement and undo its
                // changes, raising an error rather than replacing rows.
                return "UPDATE OR ABORT `SearchEntity` SET `deviceId` = ?,`sessionRemoteId` = ?,`title` = ?,`content` = ?,`address` = ?,`createdAt` = ?,`lastModifiedTime` = ?,`userId` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SearchEntity searchEntity) {
                if (searchEntity.getDeviceId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, searchEntity.getDeviceId());
                }
                supportSQLiteStatement.bindLong(2, searchEntity.getSessionRemoteId());
                if (searchEntity.getTitle() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, searchEntity.getTitle());
                }
                if (searchEntity.getContent() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, searchEntity.getContent());
                }
                if (searchEntity.getAddress() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, searchEntity.getAddress());
                }
                if (searchEntity.getCreatedAt() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, searchEntity.getCreatedAt().longValue());
                }
                supportSQLiteStatement.bindLong(7, searchEntity.getLastModifiedTime());
                if (searchEntity.getUserId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, searchEntity.getUserId());
                }
                if (searchEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, searchEntity.getId());
                }
                // id fills both slot 9, the new value, and slot 10, the WHERE match, so the row
                // keeps its id; a null id matches no row and updates nothing.
                if (searchEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, searchEntity.getId());
                }
            }
        };
        this.deleteBySessionAndUserStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholder order is sessionRemoteId first and userId second, the reverse of the
                // Retransmission delete, so the binds in deleteSearchRecord follow this order.
                return "DELETE FROM SearchEntity WHERE sessionRemoteId = ? AND userId = ? ";
            }
        };
        this.updateIdAndUserStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE SearchEntity SET id=? And userId=?";
            }
        };
    }

    /**
     * Deletes every SearchEntity row for the given remote session id and user inside one
     * transaction; an exception skips setTransactionSuccessful and the delete is rolled back.
     */
    @Override
    public void deleteSearchRecord(String userId, int sessionRemoteId) {
        SupportSQLiteStatement acquire = this.deleteBySessionAndUserStatement.acquire();
        this.database.beginTransaction();
        try {
            // Slot 1 takes the int sessionRemoteId widened to long, matching the first placeholder
            // of the DELETE.
            acquire.bindLong(1, sessionRemoteId);
            // A null userId binds SQL NULL, and "userId = NULL" is never true, so a null user
            // deletes nothing even for rows whose userId is null.
            if (userId == null) {
                acquire.bindNull(2);
            } else {
                acquire.bindString(2, userId);
            }
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after endTransaction in finally, so the shared compiled statement is
            // returned for later callers even when execution throws.
            this.deleteBySessionAndUserStatement.release(acquire);
        }
    }
}
