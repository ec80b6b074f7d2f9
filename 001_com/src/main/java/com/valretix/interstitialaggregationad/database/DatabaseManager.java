/*
 * A lazily created singleton that owns the single SQLiteDatabase connection used by AdInfoDB.
 * initDatabase opens or reopens the file under the external root. checkInterstitialDatabase then
 * creates the three tables, dropping them first when the stored version differs from
 * DATABASE_VERSION. getDatabase hands the connection to package code and returns null until
 * initDatabase succeeds. All three methods synchronize on the instance, so opening and schema
 * setup never interleave with handing out the connection.
 */
package com.valretix.interstitialaggregationad.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

import java.io.File;

/**
 * 插屏聚合广告数据库，位于外置存储 AD_PICTURE_DATABASE_ROOT_PATH 下
 */
public class DatabaseManager {
    private static final String TAG = "InterstitialAd_DatabaseManager";
    private static DatabaseManager sDatabaseManager;
    private SQLiteDatabase mDatabase;

    private DatabaseManager() {
    }

    public static synchronized DatabaseManager getInstance() {
        if (sDatabaseManager == null) {
            sDatabaseManager = new DatabaseManager();
        }
        return sDatabaseManager;
    }

    /**
     * 打开或创建数据库文件
     */
    public synchronized boolean initDatabase() {
        String path = AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH + AggregationAdConfiguration.AD_DATABASE_NAME;
        try {
            // Reuse is refused when the file was deleted under an open connection; the stale
            // handle is then closed and a new file is created.
            if (mDatabase != null && mDatabase.isOpen() && new File(path).exists()) {
                return true;
            }
            if (mDatabase != null) {
                mDatabase.close();
            }
            // The mkdirs result is ignored; if the directory cannot be made, openOrCreateDatabase
            // throws and the catch below handles it.
            new File(AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH).mkdirs();
            mDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open database failed", e);
            // Clearing the field makes getDatabase return null, which every AdInfoDB method treats
            // as a reason to do nothing.
            mDatabase = null;
            return false;
        }
    }

    /**
     * 建表；版本不同时先删除旧表
     */
    public synchronized boolean checkInterstitialDatabase() {
        if (mDatabase == null) {
            return false;
        }
        try {
            // A newly created SQLite file has version 0, so unless DATABASE_VERSION is 0 the first
            // run also takes this branch, where the drops find nothing. Any mismatch, higher or
            // lower, discards all stored configs and counts.
            if (mDatabase.getVersion() != AggregationAdConfiguration.DATABASE_VERSION) {
                mDatabase.execSQL("DROP TABLE IF EXISTS " + AggregationAdConfiguration.GLOBAL_CONFIG_TABLE);
                mDatabase.execSQL("DROP TABLE IF EXISTS " + AggregationAdConfiguration.BLOCK_CONFIG_TABLE);
                mDatabase.execSQL("DROP TABLE IF EXISTS " + AggregationAdConfiguration.SHOW_LIMIT_TABLE);
                mDatabase.setVersion(AggregationAdConfiguration.DATABASE_VERSION);
            }
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + AggregationAdConfiguration.GLOBAL_CONFIG_TABLE
                    + " (appKey TEXT PRIMARY KEY, supportNetworkType TEXT, timeStamp TEXT)");
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + AggregationAdConfiguration.BLOCK_CONFIG_TABLE
                    + " (blockId TEXT PRIMARY KEY, config TEXT)");
            // The composite key (blockId, day) gives one counter row per block per day, which the
            // INSERT OR IGNORE in AdInfoDB.updateShowLimitBean depends on.
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + AggregationAdConfiguration.SHOW_LIMIT_TABLE
                    + " (blockId TEXT, day TEXT, count INTEGER, PRIMARY KEY (blockId, day))");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "check database failed", e);
            return false;
        }
    }

    synchronized SQLiteDatabase getDatabase() {
        return mDatabase;
    }
}
