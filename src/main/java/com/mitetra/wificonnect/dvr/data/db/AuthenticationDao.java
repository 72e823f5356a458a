/*
 * Reads and writes per-network records in the SQLite table named by TABLE_NAME, each row holding
 * an SSID, a BSSID and an integer status. Each read runs a query, copies every row's three columns
 * into an AuthenticationBean and closes the cursor before returning. insertAuthentication acts as
 * an upsert: it first looks the BSSID up through getAuthentication, then either inserts a row or
 * delegates to updateAuthentication. All public methods synchronize on this DAO instance, and the
 * nested lookup inside insertAuthentication works because Java monitors are reentrant.
 */
package com.mitetra.wificonnect.dvr.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garsavex.libcommon.global.AppGlobals;
import com.mitetra.wificonnect.dvr.data.bean.AuthenticationBean;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationDao {

    public static final String TABLE_NAME = "authentication";

    /**
     * Column names; they must match the schema the helper creates, since the queries and
     * ContentValues keys below use them.
     */
    public static final String ID = "id";
    public static final String SSID = "ssid";
    public static final String BSSID = "bssid";
    public static final String STATUS = "status";

    //构建SQLiteOpenHelper对象
    private GkdSqlHelper dbHelper;

    public AuthenticationDao() {
        // The helper is obtained with the application context from AppGlobals, so no caller
        // context is needed.
        dbHelper = GkdSqlHelper.getInstance(AppGlobals.getApplication());
    }

    /**
     * Returns null when no row has this BSSID; if several rows match, each loop pass replaces the
     * bean, so the last row the cursor yields wins.
     */
    public synchronized AuthenticationBean getAuthentication(String bssid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        AuthenticationBean authenticationEntity = null;
        //查询数据
        Cursor cursor = db.query(TABLE_NAME,
                null, // select
                BSSID + "=?", // where
                new String[]{bssid}, // where args
                null, null, null);
        //5.遍历游标
        if (cursor != null) {
            while (cursor.moveToNext()) {
                authenticationEntity = new AuthenticationBean();
                //获取每一个字段
                String ssid = cursor.getString(cursor.getColumnIndex(SSID));
                String mbssid = cursor.getString(cursor.getColumnIndex(BSSID));
                int status = cursor.getInt(cursor.getColumnIndex(STATUS));
                authenticationEntity.SSID = ssid;
                authenticationEntity.BSSID = mbssid;
                authenticationEntity.STATUS = status;
            }
            //6.释放资源
            cursor.close();
        }
        return authenticationEntity;
    }

    /**
     * Returns null if the database is not open, otherwise a list that is empty when nothing
     * matches.
     */
    public synchronized List<AuthenticationBean> getUnAuthenication() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<AuthenticationBean> authenticationEntities = null;
        //查询数据
        if (db.isOpen()) {
            // Table and column names are written literally here, so renaming the constants does
            // not change this query; under SQL comparison rules a row whose status is NULL does
            // not satisfy != 1 and is left out too.
            Cursor cursor = db.rawQuery("select * from authentication where status !=1", null);
            //5.遍历游标
            if (cursor != null) {
                authenticationEntities = new ArrayList<>();
                while (cursor.moveToNext()) {
                    AuthenticationBean authenticationEntity = new AuthenticationBean();
                    //获取每一个字段
                    String ssid = cursor.getString(cursor.getColumnIndex(SSID));
                    String mbssid = cursor.getString(cursor.getColumnIndex(BSSID));
                    int status = cursor.getInt(cursor.getColumnIndex(STATUS));
                    authenticationEntity.SSID = ssid;
                    authenticationEntity.BSSID = mbssid;
                    authenticationEntity.STATUS = status;
                    authenticationEntities.add(authenticationEntity);
                }
                //6.释放资源
                cursor.close();
            }
        }

        return authenticationEntities;
    }

    public synchronized List<AuthenticationBean> getAllAuthentication() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<AuthenticationBean> authenticationEntities = null;
        //查询数据
        if (db.isOpen()) {
            // Rows come back sorted by BSSID in descending text order, e.g. "b2" before "a1".
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, BSSID + " desc");
            authenticationEntities = new ArrayList<>();
            while (cursor.moveToNext()) {
                AuthenticationBean authenticationEntity = new AuthenticationBean();
                //获取每一个字段
                String ssid = cursor.getString(cursor.getColumnIndex(SSID));
                String mbssid = cursor.getString(cursor.getColumnIndex(BSSID));
                int status = cursor.getInt(cursor.getColumnIndex(STATUS));
                authenticationEntity.SSID = ssid;
                authenticationEntity.BSSID = mbssid;
                authenticationEntity.STATUS = status;
                authenticationEntities.add(authenticationEntity);
            }
            //6.释放资源
            cursor.close();
        }

        return authenticationEntities;
    }

    /**
     * The return value differs by branch: a new row id (or -1 if the insert fails) versus a count
     * of updated rows, so a result of 1 may mean row id 1 or one row updated.
     */
    public synchronized long insertAuthentication(AuthenticationBean authenticationEntity) {

        AuthenticationBean authenticationEntity1 = getAuthentication(authenticationEntity.BSSID);
        if (authenticationEntity1 == null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            //3.组装数据
            ContentValues values = new ContentValues();
            //如果ID是主键，并且是自动增长，则不需要设置 ID
            values.put(SSID, authenticationEntity.SSID);
            values.put(BSSID, authenticationEntity.BSSID);
            values.put(STATUS, authenticationEntity.STATUS);
            //4.插入一条数据
            long i = db.insert(TABLE_NAME, null, values);
            return i;
        } else {
            return updateAuthentication(authenticationEntity);
        }
    }

    /**
     * Empty or null SSID and BSSID are skipped so stored values stay; status is always written.
     * Rows are matched by BSSID and the number changed is returned, 0 when none match, since this
     * never inserts.
     */
    public synchronized long updateAuthentication(AuthenticationBean authenticationEntity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //3.组装数据
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(authenticationEntity.BSSID)) {
            values.put(BSSID, authenticationEntity.BSSID);
        }
        if (!TextUtils.isEmpty(authenticationEntity.SSID)) {
            values.put(SSID, authenticationEntity.SSID);
        }
        values.put(STATUS, authenticationEntity.STATUS);
        // 跟新数据
        long update = db.update(TABLE_NAME, values, BSSID + "=?", new String[]{authenticationEntity.BSSID});
        return update;
    }
}
