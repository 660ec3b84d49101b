/*
 * Manages the app's single SQLite database, which holds upload drafts, music search history and
 * contact invite status. getInstance lazily creates one process-wide helper bound to the
 * application context. onCreate builds the full current schema in one go, while onUpgrade replays
 * one migration step per version, from the stored version up to DATABASE_VERSION. Each
 * column-adding step first reads the live table layout through hasColumn, so a step whose column
 * is already present does nothing instead of failing on a duplicate ALTER.
 */
package com.mx.welvilor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mx.welvilor.BaseApp;

public class TakaTakDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs. Each new
     * value needs a matching branch in onUpgrade for the previous number, and onCreate must also
     * produce the final schema for fresh installs.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed helper.
     */
    private static volatile TakaTakDatabaseHelper instance;

    private TakaTakDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * The first check skips the lock once the helper exists. The second check, inside the lock,
     * stops two racing first callers from building two helpers. BaseApp must already supply its
     * context at the first call.
     */
    public static TakaTakDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (TakaTakDatabaseHelper.class) {
                if (instance == null) {
                    instance = new TakaTakDatabaseHelper(BaseApp.getAppContext(), "takatak.db");
                }
            }
        }

        return instance;
    }

    private void addDuetPublisherNameColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "upload_draft_table", "duetPublisherName")) {
            db.execSQL("Alter table upload_draft_table add column duetPublisherName TEXT DEFAULT NULL ");
        }
    }

    private void addConfirmColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "upload_draft_table", "confirm")) {
            db.execSQL("Alter table upload_draft_table add column confirm TEXT DEFAULT NULL ");
        }
    }

    private void addSpecificListJsonColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "upload_draft_table", "specificListJson")) {
            db.execSQL("Alter table upload_draft_table add column specificListJson TEXT DEFAULT NULL ");
        }
    }

    /**
     * The version 5 step adds two columns and checks each one separately, so a partly applied step
     * still completes.
     */
    private void addPrivacyAndEffectTypeColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "upload_draft_table", "privacy")) {
            db.execSQL("Alter table upload_draft_table add column privacy TINYINT NOT NULL DEFAULT 0 ");
        }

        if (!hasColumn(db, "upload_draft_table", "effectType")) {
            db.execSQL("Alter table upload_draft_table add column effectType TEXT DEFAULT NULL ");
        }
    }

    private void addCoverStartTimeColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "upload_draft_table", "coverStartTime")) {
            db.execSQL("Alter table upload_draft_table add column coverStartTime INTEGER NOT NULL DEFAULT 0 ");
        }
    }

    private void addVideoTypeColumn(SQLiteDatabase db) {
        if (!hasColumn(db, "upload_draft_table", "videoType")) {
            db.execSQL("Alter table upload_draft_table add column videoType TEXT DEFAULT NULL ");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every column the migrations add, so this statement and the upgrade
        // steps must be changed together.
        db.execSQL("CREATE TABLE upload_draft_table(videoPath TEXT NOT NULL PRIMARY KEY,coverPath TEXT DEFAULT NULL,duration INTEGER NOT NULL,userId TEXT NOT NULL,description TEXT DEFAULT NULL,longitude DOUBLE NOT NULL DEFAULT 0,latitude DOUBLE NOT NULL DEFAULT 0,address TEXT DEFAULT NULL,musicName TEXT DEFAULT NULL,musicId TEXT DEFAULT NULL,saveVideo TINYINT NOT NULL DEFAULT 1,duetChecked TINYINT NOT NULL DEFAULT 1,duetVideoId TEXT DEFAULT NULL,duetPublisherName TEXT DEFAULT NULL,specificListJson TEXT DEFAULT NULL,createTime INTEGER NOT NULL DEFAULT 0,confirm TEXT DEFAULT NULL,privacy TINYINT NOT NULL DEFAULT 0,effectType TEXT DEFAULT NULL,coverStartTime INTEGER NOT NULL DEFAULT 0,videoType TEXT DEFAULT NULL)");

        db.execSQL("CREATE TABLE search_music_history(word TEXT NOT NULL PRIMARY KEY,searchTime INTEGER NOT NULL)");

        createContactsInviteTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop variable is the version being upgraded from. For example, oldVersion 6 to
        // newVersion 9 runs the branches for 6, 7 and 8: it creates contacts_invite, then adds
        // coverStartTime and videoType. A version with no branch, such as 0, passes through
        // unchanged.
        for (int version = oldVersion; version < newVersion; version++) {
            if (version == 1) {
                addDuetPublisherNameColumn(db);
            } else if (version == 2) {
                db.execSQL("CREATE TABLE search_music_history(word TEXT NOT NULL PRIMARY KEY,searchTime INTEGER NOT NULL)");
            } else if (version == 3) {
                addConfirmColumn(db);
            } else if (version == 4) {
                addSpecificListJsonColumn(db);
            } else if (version == 5) {
                addPrivacyAndEffectTypeColumns(db);
            } else if (version == 6) {
                createContactsInviteTable(db);
            } else if (version == 7) {
                addCoverStartTimeColumn(db);
            } else if (version == 8) {
                addVideoTypeColumn(db);
            }
        }
    }

    private void createContactsInviteTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets both onCreate and the version 6 step call this without a clash.
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts_invite(phone TEXT NOT NULL PRIMARY KEY,status INTEGER NOT NULL)");
    }

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (columnName.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name"))))
                        return true;
                }
            }
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Column names of the contacts_invite table, in the order of its CREATE statement.
     */
    public static class ContactsInviteColumns {
        public static final String[] COLUMNS = {"phone", "status"};
    }
}
