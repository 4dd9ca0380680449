/*
 * Lazily opens the greenDAO database eleeda_im.db once per process and hands out its single
 * DaoSession. The helper's onCreate builds the GROUPS table only when the database file is fresh.
 */
package com.valrinia.intelligenceschool.db;

import com.valrinia.intelligenceschool.app.EleedaApplication;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 本地 IM 数据库（greenDAO）管理类，单例
 */
public class DBManager {

    private static final String DB_NAME = "eleeda_im.db";

    private static DBManager instance;

    private DaoSession daoSession;

    private DBManager() {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(EleedaApplication.getAppContext(), DB_NAME, 1) {
            @Override
            public void onCreate(Database db) {
                GroupsDao.createTable(db, false);
            }
        };
        // getWritableDb opens the file right away, so the first getInstance call does disk work on
        // the calling thread.
        daoSession = new DaoSession(helper.getWritableDb());
    }

    public static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
