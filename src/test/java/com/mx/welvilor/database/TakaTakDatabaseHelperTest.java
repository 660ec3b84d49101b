/*
 * Builds the schema twice in in-memory databases, once through onCreate and once by running
 * onUpgrade over the first version's draft table, then compares each table's column names between
 * the two. The names are sorted, so only the set of columns counts and not their order; columns
 * added by an upgrade are appended at the end in SQLite.
 */
package com.mx.welvilor.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakaTakDatabaseHelperTest {

    @Test
    public void upgradeFromFirstVersionReachesTheFreshSchema() {
        TakaTakDatabaseHelper helper = TakaTakDatabaseHelper.getInstance();
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        helper.onCreate(fresh);

        SQLiteDatabase old = SQLiteDatabase.create(null);
        // The first version's draft table has 14 columns; the check below expects 21 after the
        // upgrade, so the steps add 7.
        old.execSQL("CREATE TABLE upload_draft_table(videoPath TEXT NOT NULL PRIMARY KEY,coverPath TEXT DEFAULT NULL,"
                + "duration INTEGER NOT NULL,userId TEXT NOT NULL,description TEXT DEFAULT NULL,"
                + "longitude DOUBLE NOT NULL DEFAULT 0,latitude DOUBLE NOT NULL DEFAULT 0,address TEXT DEFAULT NULL,"
                + "musicName TEXT DEFAULT NULL,musicId TEXT DEFAULT NULL,saveVideo TINYINT NOT NULL DEFAULT 1,"
                + "duetChecked TINYINT NOT NULL DEFAULT 1,duetVideoId TEXT DEFAULT NULL,createTime INTEGER NOT NULL DEFAULT 0)");
        helper.onUpgrade(old, 1, 9);
        // Running the steps again (a retried upgrade) must not fail on existing columns.
        helper.onUpgrade(old, 3, 6);

        for (String table : new String[]{"upload_draft_table", "search_music_history", "contacts_invite"}) {
            assertEquals(table, columns(fresh, table), columns(old, table));
        }
        assertEquals(21, columns(old, "upload_draft_table").size());
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        names.sort(String::compareTo);
        return names;
    }
}
