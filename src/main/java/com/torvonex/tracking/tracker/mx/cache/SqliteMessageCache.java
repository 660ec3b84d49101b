/*
 * Persists TrackingMessages in one SQLite table, messages, where each row holds tmpId, logId and
 * the message as JSON encrypted with the app's package name as key. save evicts the row with the
 * lowest tmpId once the table holds maxSize rows, then inserts, all in one transaction. loadAll
 * decrypts and parses every row and skips rows that fail or that checkCorrectness rejects. delete
 * removes by logId. Each call opens the database and closes it before returning, and exceptions go
 * to Tracker.trackException instead of being thrown.
 */
package com.torvonex.tracking.tracker.mx.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torvonex.tracking.tracker.mx.bean.TrackingMessage;

import app.tracking.Tracker;
import app.tracking.util.CryptoUtils;
import app.tracking.tracker.BatchTracker;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SqliteMessageCache extends SQLiteOpenHelper implements MessageCache {
    private Context context;
    /**
     * A maxSize of zero or below turns eviction off, leaving the table unbounded.
     */
    private int maxSize;

    public SqliteMessageCache(Context context, int maxSize) {
        // Version 1 with an empty onUpgrade: the table layout is fixed at what onCreate builds.
        super(context, "sample-tracking.db", null, 1);
        this.context = context;
        this.maxSize = maxSize;
    }

    @Override
    public List<TrackingMessage> loadAll() {
        List<TrackingMessage> trackingMessages = new LinkedList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = this.getReadableDatabase();
            c = db.query("messages", null, null, null, null, null, null);
            int jsonObjColumn = c.getColumnIndex("jsonObj");

            GsonBuilder builder = new GsonBuilder();
            // With this adapter, params comes back with whole numbers as Long rather than Gson's
            // default Double.
            builder.registerTypeAdapter(new TypeToken<Map<String, Object>>() {
            }.getType(), new FileMessageDiskCache.MapDeserializer());
            Gson gson = builder.create();

            // This key must match the one save encrypts with, since both sides take it from the
            // package name.
            String token = context.getPackageName();
            while (c.moveToNext()) {
                // Per-row try: a bad row is reported and skipped, and the loop goes on to the next
                // row.
                try {
                    String data = c.getString(jsonObjColumn);
                    data = CryptoUtils.decrypt(data, token);

                    TrackingMessage message = gson.fromJson(data, TrackingMessage.class);
                    // Gson gives null for empty text, and checkCorrectness gives null when
                    // clientTime, event or logId is empty; either way the row is left out.
                    if (message != null) {
                        message = message.checkCorrectness();
                    }

                    if (message != null) {
                        trackingMessages.add(message);
                    }
                } catch (Exception e) {
                    Tracker.trackException(e);
                }
            }
        } catch (Exception e) {
            Tracker.trackException(e);

        } finally {
            // The cursor is closed before the database, and each close has its own catch so one
            // failure does not prevent the other.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Tracker.trackException(e);
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Tracker.trackException(e);
                }
            }
        }

        return trackingMessages;
    }

    @Override
    public void save(TrackingMessage message) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            try {
                // The count is taken before the insert, so the table settles at maxSize rows:
                // with maxSize 100, 99 rows get no delete, and 100 rows lose one and gain one.
                long totalCount = countMessages(db);
                //使用FIFO清除超限数据
                if (maxSize > 0 && totalCount >= maxSize) {
                    //如果缓存数量达到上限，先移除表中最早的一条数据
                    String removeOldSql = "DELETE FROM messages WHERE tmpId = (SELECT MIN(tmpId) FROM messages);";
                    // Oldest here means smallest tmpId, not earliest clientTime. Only one row goes
                    // per save, so a table already over the limit, say 120 rows with maxSize 100,
                    // stays at 120 because each save removes one row and adds one.
                    db.execSQL(removeOldSql);
                }

                // Serializing and encrypting happen inside the transaction, so a failure in either
                // rolls back the eviction too.
                String data = BatchTracker.toJson(message);
                String token = context.getPackageName();
                data = CryptoUtils.encrypt(data, token);
                String sql = "INSERT INTO messages VALUES (?, ?, ?)";
                // tmpId is the primary key and logId is unique, so saving a message with either
                // value already stored throws. The exception ends in trackException, and the
                // transaction, eviction included, is rolled back.
                db.execSQL(sql, new Object[]{message.tmpId, message.logId, data});

                db.setTransactionSuccessful();
            } finally {
                // The transaction commits only if setTransactionSuccessful was reached; otherwise
                // everything since beginTransaction is rolled back.
                db.endTransaction();
            }
        } catch (Exception e) {
            Tracker.trackException(e);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Tracker.trackException(e);
                }
            }
        }
    }

    @Override
    public void delete(TrackingMessage message) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String sql = "delete from messages where logId = ?";
            // Removes at most one row, because logId is UNIQUE; an unknown logId deletes nothing
            // and raises no error.
            db.execSQL(sql, new Object[]{message.logId});
        } catch (Exception e) {
            Tracker.trackException(e);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    Tracker.trackException(e);
                }
            }
        }
    }


    public void release() {

    }

    private long countMessages(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from messages", null);
            // count(*) always yields exactly one row, so the result of moveToFirst is not checked.
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库表
        db.execSQL("CREATE TABLE messages(" +
                "tmpId\t\t\t\tINTEGER \tNOT NULL PRIMARY KEY ," +
                "logId\t\t\tTEXT\t\tNOT NULL UNIQUE," +
                "jsonObj\t\t\tTEXT\t\tNOT NULL )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
