/*
 * Stores, deletes and reads Image rows through Room, grouped by the collection_id column.
 * insertImages binds each Image's twelve fields to one INSERT OR REPLACE statement inside a single
 * transaction. deleteImagesByCollectionId clears a whole collection with a pooled DELETE.
 * findImagesByCollectionId rebuilds Image objects from a cursor in ascending mark_time order. Each
 * method opens and closes its own transaction or cursor on the RoomDatabase given to the
 * constructor, so the methods can be called in any order.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ImageDaoImpl implements ImageDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfImage;
    private final SharedSQLiteStatement __deletionStatement;

    public ImageDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Bind positions 1 to 12 mirror the column list of the INSERT text, so the two must change
        // together. The nine string fields bind SQL NULL when absent, while markTime, isOcr and
        // imageSize are bound as integers without a null check. The id is bound last, at position
        // 12, to match its place at the end of the column list.
        this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Image value) {
                if (value.getCollectionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCollectionId());
                }
                if (value.getImageId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImageId());
                }
                if (value.getTheme() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTheme());
                }
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDownloadUrl());
                }
                if (value.getLocation() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLocation());
                }
                stmt.bindLong(6, value.getMarkTime());
                if (value.getClientCreatedTime() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getClientCreatedTime());
                }
                if (value.getClientImageId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getClientImageId());
                }
                if (value.getOcrDetail() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOcrDetail());
                }
                // isOcr is stored as an integer flag with bindLong and read back with getInt, so
                // it round-trips as a number rather than as a boolean.
                stmt.bindLong(10, value.isOcr());
                stmt.bindLong(11, value.getImageSize());
                if (value.getId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getId());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes an image that clashes with an existing row on a unique
                // constraint overwrite that row instead of aborting the insert, so saving the same
                // image twice updates it.
                return "INSERT OR REPLACE INTO `Image`(`collection_id`,`image_id`,`theme`,`download_url`,`location`,`mark_time`,`client_created_time`,`client_image_id`,`ocr_detail`,`is_ocr`,`image_size`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // The DELETE removes every image of one collection at once. It is compiled once and shared
        // between calls through acquire and release.
        this.__deletionStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Image WHERE  collection_id = ?";
            }
        };
    }

    @Override
    public void insertImages(List<Image> list) {
        // The whole list goes in under one transaction: if any row throws, endTransaction runs
        // without setTransactionSuccessful and all rows of the batch are rolled back, so no
        // collection is left half-inserted.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfImage.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteImagesByCollectionId(String collectionId) {
        // The pooled statement is handed back in the finally block only after endTransaction, so
        // it is always returned for reuse, including when binding or execution throws.
        SupportSQLiteStatement acquire = this.__deletionStatement.acquire();
        this.__db.beginTransaction();
        try {
            // A null collectionId binds NULL, and since NULL = NULL is not true in SQL, the delete
            // then removes nothing.
            if (collectionId == null) {
                acquire.bindNull(1);
            } else {
                acquire.bindString(1, collectionId);
            }
            // The count of removed rows that executeUpdateDelete returns is ignored, so deleting
            // an empty or unknown collection is not an error.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deletionStatement.release(acquire);
        }
    }

    @Override
    public List<Image> findImagesByCollectionId(String collectionId) {
        // The 1 is the number of bind arguments. Images come back ascending by mark_time, so mark
        // times 900, 100 and 500 are returned as 100, 500, 900. A null collectionId matches no
        // rows and gives an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Image WHERE  collection_id = ? ORDER BY mark_time", 1);
        if (collectionId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, collectionId);
        }
        Cursor cursor = this.__db.query(_statement);
        try {
            // All twelve column indexes are resolved once before the loop, and
            // getColumnIndexOrThrow throws if the table lacks any of them.
            int _cursorIndexOfCollectionId = cursor.getColumnIndexOrThrow("collection_id");
            int _cursorIndexOfImageId = cursor.getColumnIndexOrThrow("image_id");
            int _cursorIndexOfTheme = cursor.getColumnIndexOrThrow("theme");
            int _cursorIndexOfDownloadUrl = cursor.getColumnIndexOrThrow("download_url");
            int _cursorIndexOfLocation = cursor.getColumnIndexOrThrow("location");
            int _cursorIndexOfMarkTime = cursor.getColumnIndexOrThrow("mark_time");
            int _cursorIndexOfClientCreatedTime = cursor.getColumnIndexOrThrow("client_created_time");
            int _cursorIndexOfClientImageId = cursor.getColumnIndexOrThrow("client_image_id");
            int _cursorIndexOfOcrDetail = cursor.getColumnIndexOrThrow("ocr_detail");
            int _cursorIndexOfIsOcr = cursor.getColumnIndexOrThrow("is_ocr");
            int _cursorIndexOfImageSize = cursor.getColumnIndexOrThrow("image_size");
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            // The list is sized from the cursor's row count, so it does not need to grow while
            // rows are added.
            List<Image> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String _tmpCollectionId = cursor.getString(_cursorIndexOfCollectionId);
                String _tmpImageId = cursor.getString(_cursorIndexOfImageId);
                String _tmpTheme = cursor.getString(_cursorIndexOfTheme);
                String _tmpDownloadUrl = cursor.getString(_cursorIndexOfDownloadUrl);
                String _tmpLocation = cursor.getString(_cursorIndexOfLocation);
                // mark_time is read as a long, to match its bindLong write, while is_ocr and
                // image_size are read as int, so their stored values must stay within int range.
                long _tmpMarkTime = cursor.getLong(_cursorIndexOfMarkTime);
                String _tmpClientCreatedTime = cursor.getString(_cursorIndexOfClientCreatedTime);
                String _tmpClientImageId = cursor.getString(_cursorIndexOfClientImageId);
                String _tmpOcrDetail = cursor.getString(_cursorIndexOfOcrDetail);
                int _tmpIsOcr = cursor.getInt(_cursorIndexOfIsOcr);
                int _tmpImageSize = cursor.getInt(_cursorIndexOfImageSize);
                String _tmpId = cursor.getString(_cursorIndexOfId);
                // Argument positions must match the Image constructor. Nine of them are Strings,
                // so swapping two would still compile but would mix up fields.
                _result.add(new Image(_tmpCollectionId, _tmpImageId, _tmpTheme, _tmpDownloadUrl, _tmpLocation, _tmpMarkTime, _tmpClientCreatedTime, _tmpClientImageId, _tmpOcrDetail, _tmpIsOcr, _tmpImageSize, _tmpId));
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even when reading a
            // row throws; the query must not be used after release.
            cursor.close();
            _statement.release();
        }
    }
}
