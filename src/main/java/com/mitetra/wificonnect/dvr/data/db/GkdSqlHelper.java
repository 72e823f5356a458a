/*
 * Opens the app's single SQLite database through one shared helper and creates its one table on
 * first use. The column names come from AuthenticationDao.
 */
package com.mitetra.wificonnect.dvr.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database; holds the authentication table of AuthenticationDao.
 */
public class GkdSqlHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "gkd.db";
    /**
     * onCreate runs only when the database file does not exist yet; raising this number makes
     * SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DB_VERSION = 1;

    private static GkdSqlHelper INSTANCE;

    private GkdSqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized GkdSqlHelper getInstance(Context context) {
        if (INSTANCE == null) {
            // Storing the application context keeps the singleton from holding on to a short-lived
            // Activity.
            INSTANCE = new GkdSqlHelper(context.getApplicationContext());
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates an auto-increment id, two text columns and an integer status column.
        db.execSQL("CREATE TABLE " + AuthenticationDao.TABLE_NAME + " ("
                + AuthenticationDao.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AuthenticationDao.SSID + " TEXT, "
                + AuthenticationDao.BSSID + " TEXT, "
                + AuthenticationDao.STATUS + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
