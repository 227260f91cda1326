/*
 * Stores and reads Outline rows in one SQLite table through Room's support API. The constructor
 * builds five statement holders once: an insert-or-replace adapter, delete and update adapters
 * keyed on id, and two shared statements for a label update and a bulk delete. The public methods
 * bind arguments into these holders by 1-based position and run each write inside a transaction.
 * The read methods acquire a pooled query, bind it, turn the cursor rows into Outline objects, and
 * close the cursor and release the query in a finally block.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class OutlineDaoImpl implements OutlineDao{
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Shared statements are compiled once and reused across calls, so each use has to acquire the
     * statement and then release it in a finally block, as the methods below do.
     */
    private final SharedSQLiteStatement updateLabelsStatement;
    private final SharedSQLiteStatement deleteStatement;

    public OutlineDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Slots 1 to 7 follow the column list in createQuery, so the order of the bind calls has
        // to match that string. Nullable String fields bind SQL NULL when they are null, and
        // remoteId and outlineId are bound with bindLong.
        this.insertionAdapter = new EntityInsertionAdapter<Outline>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, Outline outline) {
                if (outline.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, outline.getUserId());
                }

                if (outline.getDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, outline.getDeviceId());
                }

                statement.bindLong(3, outline.getRemoteId());
                statement.bindLong(4, outline.getOutlineId());
                if (outline.getSummary() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, outline.getSummary());
                }

                if (outline.getLabels() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, outline.getLabels());
                }

                if (outline.getId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, outline.getId());
                }

            }

            @Override
            public String createQuery() {
                // With OR REPLACE, a row that clashes with a unique or primary key constraint
                // makes SQLite delete the existing row and insert this one instead of failing.
                // Inserting an outline again with the same key therefore overwrites the stored
                // row.
                return "INSERT OR REPLACE INTO `Outline`(`user_id`,`device_id`,`remote_id`,`outline_id`,`summary`,`labels`,`id`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        // Only the id is bound, so two Outline objects with equal ids delete the same row whatever
        // their other fields hold. A null id binds NULL, which `id = ?` never matches.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Outline>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, Outline outline) {
                if (outline.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, outline.getId());
                }

            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Outline` WHERE `id` = ?";
            }
        };
        // Writes every column, including id, for the row whose current id equals the outline's id.
        // Because slots 7 and 8 take the same value, the id itself never changes through this
        // adapter.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Outline>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, Outline outline) {
                if (outline.getUserId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, outline.getUserId());
                }

                if (outline.getDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, outline.getDeviceId());
                }

                statement.bindLong(3, outline.getRemoteId());
                statement.bindLong(4, outline.getOutlineId());
                if (outline.getSummary() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, outline.getSummary());
                }

                if (outline.getLabels() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, outline.getLabels());
                }

                if (outline.getId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, outline.getId());
                }

                // the id again, for the WHERE clause
                if (outline.getId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, outline.getId());
                }

            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation undo this statement's changes and raise an
                // error instead of overwriting rows.
                return "UPDATE OR ABORT `Outline` SET `user_id` = ?,`device_id` = ?,`remote_id` = ?,`outline_id` = ?,`summary` = ?,`labels` = ?,`id` = ? WHERE `id` = ?";
            }
        };
        this.updateLabelsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Parameter slots are 1 labels, 2 remote_id, 3 user_id and 4 outline_id, and
                // updateOutlineLabel binds in this order.
                return "UPDATE Outline SET labels =? WHERE remote_id = ? AND user_id = ? AND outline_id = ?";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Slots are 1 remote_id, 2 device_id and 3 user_id. The statement removes every
                // outline of that device and user for the given remote id, not a single row.
                return "DELETE FROM Outline WHERE  remote_id = ? AND device_id=?  AND user_id = ?";
            }
        };
    }

    @Override
    public void insertOutlines(List<Outline> outlines) {
        // One transaction wraps the whole list. If any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the rows already inserted, so the list is stored
        // whole or not at all.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(outlines);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteOutline(Outline outline) {
        // handle runs the bound DELETE. An id that matches no row deletes nothing and raises no
        // error.
        this.database.beginTransaction();

        try {
            this.deletionAdapter.handle(outline);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void updateOutlineLabel(String userId, int remoteId, int outlineId, String labels) {
        // The statement is acquired before the transaction begins and is released only after the
        // transaction ends, so it stays held while its bound values are in use.
        SupportSQLiteStatement statement = this.updateLabelsStatement.acquire();
        this.database.beginTransaction();

        try {
            if (labels == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, labels);
            }

            // Arguments are bound in the order of the ? marks in the SQL (labels, remoteId,
            // userId, outlineId), not in the order of the method's parameters.
            statement.bindLong(2, remoteId);
            if (userId == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, userId);
            }

            statement.bindLong(4, outlineId);
            // The count of changed rows is discarded. When no row matches all three keys, the call
            // does nothing and reports nothing.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement is released after endTransaction, inside finally, so it is returned
            // for reuse even when binding or execution threw.
            this.updateLabelsStatement.release(statement);
        }

    }

    @Override
    public void deleteOutlines(String userId, String deviceId, int remoteId) {
        SupportSQLiteStatement statement = this.deleteStatement.acquire();
        this.database.beginTransaction();

        try {
            // remoteId goes into slot 1 even though it is the last parameter, to match the order
            // of the WHERE clause.
            statement.bindLong(1, remoteId);
            if (deviceId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, deviceId);
            }

            // A null userId binds NULL. Since `user_id = NULL` is never true in SQL, no rows are
            // deleted in that case.
            if (userId == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, userId);
            }

            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(statement);
        }

    }

    @Override
    public List<Outline> findOutlinesByDevice(String userId, String deviceId, int remoteId) {
        // The 3 passed to acquire is the number of ? slots. The pooled query must be released
        // exactly once, which the finally block below does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Outline WHERE  remote_id = ? AND device_id=?  AND user_id = ?", 3);
        query.bindLong(1, remoteId);
        if (deviceId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, deviceId);
        }

        if (userId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, userId);
        }

        Cursor cursor = this.database.query(query);

        List<Outline> outlines;
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws before any row is read.
            int userIdColumn = cursor.getColumnIndexOrThrow("user_id");
            int deviceIdColumn = cursor.getColumnIndexOrThrow("device_id");
            int remoteIdColumn = cursor.getColumnIndexOrThrow("remote_id");
            int outlineIdColumn = cursor.getColumnIndexOrThrow("outline_id");
            int summaryColumn = cursor.getColumnIndexOrThrow("summary");
            int labelsColumn = cursor.getColumnIndexOrThrow("labels");
            int idColumn = cursor.getColumnIndexOrThrow("id");
            // getCount sizes the list up front. An empty result gives an empty list, never null.
            outlines = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                String rowUserId = cursor.getString(userIdColumn);
                String rowDeviceId = cursor.getString(deviceIdColumn);
                int rowRemoteId = cursor.getInt(remoteIdColumn);
                int rowOutlineId = cursor.getInt(outlineIdColumn);
                String summary = cursor.getString(summaryColumn);
                String labels = cursor.getString(labelsColumn);
                String id = cursor.getString(idColumn);
                Outline outline = new Outline(rowUserId, rowDeviceId, rowRemoteId, rowOutlineId, summary, labels, id);
                outlines.add(outline);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return outlines;
    }

    @Override
    public Outline findOutlineByDevice(String userId, int remoteId, String deviceId, int outlineId) {
        // The four slots follow the SQL order: outline_id, remote_id, device_id, user_id. This
        // differs from the parameter order of the method.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Outline WHERE  outline_id=? AND remote_id = ? AND device_id=? AND user_id = ?", 4);
        query.bindLong(1, outlineId);
        query.bindLong(2, remoteId);
        if (deviceId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, deviceId);
        }

        if (userId == null) {
            query.bindNull(4);
        } else {
            query.bindString(4, userId);
        }

        Cursor cursor = this.database.query(query);

        Outline outline;
        try {
            int userIdColumn = cursor.getColumnIndexOrThrow("user_id");
            int deviceIdColumn = cursor.getColumnIndexOrThrow("device_id");
            int remoteIdColumn = cursor.getColumnIndexOrThrow("remote_id");
            int outlineIdColumn = cursor.getColumnIndexOrThrow("outline_id");
            int summaryColumn = cursor.getColumnIndexOrThrow("summary");
            int labelsColumn = cursor.getColumnIndexOrThrow("labels");
            int idColumn = cursor.getColumnIndexOrThrow("id");
            // Only the first row is mapped, and any further matching rows are ignored. With no
            // match the method returns null.
            if (cursor.moveToFirst()) {
                String rowUserId = cursor.getString(userIdColumn);
                String rowDeviceId = cursor.getString(deviceIdColumn);
                int rowRemoteId = cursor.getInt(remoteIdColumn);
                int rowOutlineId = cursor.getInt(outlineIdColumn);
                String summary = cursor.getString(summaryColumn);
                String labels = cursor.getString(labelsColumn);
                String id = cursor.getString(idColumn);
                outline = new Outline(rowUserId, rowDeviceId, rowRemoteId, rowOutlineId, summary, labels, id);
            } else {
                outline = null;
            }
        } finally {
            cursor.close();
            query.release();
        }

        return outline;
    }

    @Override
    public Outline findOutline(String userId, int remoteId, int outlineId) {
        // Unlike findOutlineByDevice, this query does not filter on device_id, so a row from any
        // device can match. The first row found is returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Outline WHERE remote_id = ? AND user_id = ? AND outline_id = ?", 3);
        query.bindLong(1, remoteId);
        if (userId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, userId);
        }

        query.bindLong(3, outlineId);
        Cursor cursor = this.database.query(query);

        Outline outline;
        try {
            int userIdColumn = cursor.getColumnIndexOrThrow("user_id");
            int deviceIdColumn = cursor.getColumnIndexOrThrow("device_id");
            int remoteIdColumn = cursor.getColumnIndexOrThrow("remote_id");
            int outlineIdColumn = cursor.getColumnIndexOrThrow("outline_id");
            int summaryColumn = cursor.getColumnIndexOrThrow("summary");
            int labelsColumn = cursor.getColumnIndexOrThrow("labels");
            int idColumn = cursor.getColumnIndexOrThrow("id");
            if (cursor.moveToFirst()) {
                String rowUserId = cursor.getString(userIdColumn);
                String rowDeviceId = cursor.getString(deviceIdColumn);
                int rowRemoteId = cursor.getInt(remoteIdColumn);
                int rowOutlineId = cursor.getInt(outlineIdColumn);
                String summary = cursor.getString(summaryColumn);
                String labels = cursor.getString(labelsColumn);
                String id = cursor.getString(idColumn);
                outline = new Outline(rowUserId, rowDeviceId, rowRemoteId, rowOutlineId, summary, labels, id);
            } else {
                outline = null;
            }
        } finally {
            cursor.close();
            query.release();
        }

        return outline;
    }

    @Override
    public List<String> findLabels(String userId) {
        // Rows come back in descending id order. Each row adds its labels string as stored, so the
        // list can hold nulls and repeated values.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT labels FROM Outline WHERE user_id = ? ORDER BY id DESC", 1);
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }

        Cursor cursor = this.database.query(query);

        List<String> labelsList;
        try {
            labelsList = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                // Index 0 works here because the query selects exactly one column.
                String labels = cursor.getString(0);
                labelsList.add(labels);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return labelsList;
    }

    @Override
    public void insertOutline(Outline outline) {
        // Uses the same transaction pattern as insertOutlines for a single outline. A row that
        // replaces an existing one still counts as success.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(outline);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
