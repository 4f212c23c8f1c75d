/*
 * Lazily created singleton that owns the app's single greenDAO session over the database file
 * named by DB_NAME.
 */
package com.zenrinor.abcflashlight.db;

import android.content.Context;

import greendao.DaoMaster;
import greendao.DaoSession;

/**
 * Process-wide holder of the one greenDAO session over the app's database.
 */
public class DbDaoManager {
    private static final String DB_NAME = "flashlight.db";

    private static DbDaoManager sDbDaoManager;
    private DaoSession mDaoSession;

    private DbDaoManager() {
    }

    public static DbDaoManager getInstance() {
        if (sDbDaoManager == null) {
            sDbDaoManager = new DbDaoManager();
        }
        return sDbDaoManager;
    }

    /**
     * Opens the database on the first call only, over the application context. Later calls keep
     * the session already open.
     */
    public void initManager(Context context) {
        if (mDaoSession == null) {
            // Opens or creates the database file. Passing the application context means the helper
            // never holds the activity or service that called initManager.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
    }

    /**
     * Null until initManager has run at least once; after that it is always the same session.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
