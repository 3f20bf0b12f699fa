/*
 * Opens a local SQLite database file with one push table, created when the file is first created;
 * each row has an auto-increment key plus a device id, nickname, integer channel number, alarm
 * type and time.
 */
package com.velleno.vstream.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDatabaseHelper extends SQLiteOpenHelper {

    public static final String CREATE_PUSH = "create table push ("
            + "ID integer primary key autoincrement, "
            + "DID text, " + "NICKNAME text, " + "CHANNELNO integer, " + "ALARMTYPE text, "
            + "TIME text)";

    /**
     * Schema version 1; onUpgrade is empty, so raising this number would leave the existing table
     * unchanged.
     */
    private final static int DB_VERSION = 1;
    private final static String DB_FILE = "IOTCamViewer_push.db";

    public PushDatabaseHelper(Context context) {
        super(context, DB_FILE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_PUSH);
        } catch (Exception ex) {
            // table creation failures are ignored
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
