/*
 * Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (ActiveAndroid is served by no
 * registry here). Written from the app's callers: a small store over android.database.sqlite that
 * keeps Model objects in tables made from their @Column fields.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

/**
 * Opens the database and runs transactions. The database file is named by the manifest
 * meta-data "AA_DB_NAME" (default "Application.db"), its version by "AA_DB_VERSION" (default 1).
 * Tables are created when their Model class is first used, and missing columns are added then.
 */
public final class ActiveAndroid {

    public static final String DEFAULT_DB_NAME = "Application.db";
    private static final String META_DB_NAME = "AA_DB_NAME";
    private static final String META_DB_VERSION = "AA_DB_VERSION";

    private static SQLiteOpenHelper openHelper;
    private static Context openedFor;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of the application. Calling it again for the same application does
     * nothing; for another application object (a restarted app) the database is opened anew.
     */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (openHelper != null) {
            if (openedFor == appContext) {
                return;
            }
            openHelper.close();
            openHelper = null;
        }
        String name = DEFAULT_DB_NAME;
        int version = 1;
        Bundle meta = readMetaData(appContext);
        if (meta != null) {
            String metaName = meta.getString(META_DB_NAME);
            if (metaName != null && metaName.length() > 0) {
                name = metaName;
            }
            int metaVersion = meta.getInt(META_DB_VERSION, 0);
            if (metaVersion > 0) {
                version = metaVersion;
            }
        }
        openHelper = new SQLiteOpenHelper(appContext, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made per Model class on first use
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // new columns are added per Model class on first use
            }
        };
        openedFor = appContext;
        TableInfo.forgetCreatedTables();
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The open database; throws IllegalStateException before initialize.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) has not been called");
        }
        return openHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    /**
     * Ends the transaction: committed if setTransactionSuccessful was called, else rolled back.
     */
    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
