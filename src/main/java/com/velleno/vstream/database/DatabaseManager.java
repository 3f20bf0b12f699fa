/*
 * Each call takes a handle from SQLiteOpenHelper, which creates both tables through onCreate the
 * first time the file is opened. addDevice and updateDeviceInfoByDBID share deviceValues, so both
 * write the same eight columns. Removal goes by device UID in both tables: deleting a device takes
 * both removeDeviceByUID and removeSnapshotByUID.
 */
package com.velleno.vstream.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local device list. Table device holds one row per added device, newest with the highest
 * _id; table snapshot lists the snapshot files taken of a device, so that they can be deleted
 * with it. Each method opens the database, does its work and closes it again.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_SNAPSHOT = "snapshot";

    /**
     * snapshot and ask_format_sdcard are not in deviceValues. New rows leave them null, and
     * updates leave them as they are.
     */
    public static final String CREATE_DEVICE = "create table " + TABLE_DEVICE + " ("
            + "_id integer primary key autoincrement, "
            + "dev_nickname text, " + "dev_uid text, " + "dev_name text, " + "dev_pwd text, "
            + "view_acc text, " + "view_pwd text, " + "event_notification integer, "
            + "camera_channel integer, " + "snapshot blob, " + "ask_format_sdcard integer)";

    public static final String CREATE_SNAPSHOT = "create table " + TABLE_SNAPSHOT + " ("
            + "_id integer primary key autoincrement, "
            + "dev_uid text, " + "file_path text, " + "time integer)";

    /**
     * At version 1, onCreate runs only when the file doesn't exist yet; onUpgrade runs only after
     * this number is raised.
     */
    private final static int DB_VERSION = 1;
    private final static String DB_FILE = "IOTCamViewer.db";

    public DatabaseManager(Context context) {
        super(context, DB_FILE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE);
        db.execSQL(CREATE_SNAPSHOT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the row id of the new device, which the caller keeps as DeviceInfo.DBID.
     */
    public long addDevice(String devNickname, String devUid, String devName, String devPwd,
                          String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = deviceValues(devUid, devNickname, devName, devPwd, viewAcc, viewPwd, eventNotification, cameraChannel);
        // SQLiteDatabase.insert returns -1 when the row can't be written, and the caller gets that
        // as the id.
        long id = db.insert(TABLE_DEVICE, null, values);
        db.close();
        return id;
    }

    /**
     * Unlike addDevice, the UID comes before the nickname here. Only the row with this _id
     * changes; if no row matches, nothing happens.
     */
    public void updateDeviceInfoByDBID(long dbid, String devUid, String devNickname, String devName,
                                       String devPwd, String viewAcc, String viewPwd,
                                       int eventNotification, int cameraChannel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = deviceValues(devUid, devNickname, devName, devPwd, viewAcc, viewPwd, eventNotification, cameraChannel);
        db.update(TABLE_DEVICE, values, "_id = ?", new String[]{String.valueOf(dbid)});
        db.close();
    }

    /**
     * The UID comes first; both callers pass their arguments in this order.
     */
    private static ContentValues deviceValues(String devUid, String devNickname, String devName, String devPwd,
                                              String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", devUid);
        values.put("dev_nickname", devNickname);
        values.put("dev_name", devName);
        values.put("dev_pwd", devPwd);
        values.put("view_acc", viewAcc);
        values.put("view_pwd", viewPwd);
        values.put("event_notification", eventNotification);
        values.put("camera_channel", cameraChannel);
        return values;
    }

    public void removeDeviceByUID(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        // Every row with this UID is deleted, so duplicates of one device all go.
        db.delete(TABLE_DEVICE, "dev_uid = ?", new String[]{uid});
        db.close();
    }

    public void removeSnapshotByUID(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_SNAPSHOT, "dev_uid = ?", new String[]{uid});
        db.close();
    }
}
