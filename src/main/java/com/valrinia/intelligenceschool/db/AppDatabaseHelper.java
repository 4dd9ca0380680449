/*
 * Opens or creates the eleeda.db SQLite file at version 1. onCreate runs only when the file has no
 * schema yet, so the city table is created once.
 */
package com.valrinia.intelligenceschool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地 SQLite 数据库，保存省市区表 city（cityCode, cityName）
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "eleeda.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
     * onCreate.
     */
    private static final int DB_VERSION = 1;

    public AppDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (cityCode TEXT, cityName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
