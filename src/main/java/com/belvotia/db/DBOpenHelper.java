/*
 * Opens the local account database sdk_user.db through one shared helper tied to the application
 * context. getDatabase rebuilds the helper, closing the old one, only when the application context
 * differs, and returns a writable database. t_user is created from UserAccountDao's SQL; any
 * version upgrade drops the table and creates it again, losing its rows.
 */
package com.belvotia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sdk_user.db";
    private static final int VERSION = 1;
    private static DBOpenHelper helper;
    private static Context helperContext;

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * synchronized so that two threads cannot build two helpers for the same file.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new DBOpenHelper(app);
            helperContext = app;
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserAccountDao.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS t_user");
        onCreate(db);
    }
}
