/*
 * Static SQLite accessors over the three tables that DatabaseManager creates; each fetches the
 * shared connection first and does nothing, or returns null or 0, when that connection was never
 * opened. Global config rows are keyed by appKey and overwritten on conflict. Block configs are
 * stored whole as Gson JSON and replaced together inside one transaction. Show counts are kept per
 * block per calendar day, so a new day starts at zero without any cleanup.
 * DatabaseManager.initDatabase and then checkInterstitialDatabase must have succeeded before the
 * queries here find their tables.
 */
package com.valretix.interstitialaggregationad.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.bean.BlockConfigBean;
import com.valretix.interstitialaggregationad.bean.GlobalConfigBean;
import com.valretix.interstitialaggregationad.utility.JsonKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 全局配置、广告位配置与每日展示次数的存取
 */
public class AdInfoDB {
    /**
     * Built with a JsonKit exclusion strategy given the field name basePlatform; the same instance
     * serializes in replaceBlockConfig and parses in queryBlockConfig, so writing and reading
     * follow the same field rules.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new JsonKit(new String[]{"basePlatform"})).create();

    public static GlobalConfigBean queryGlobalConfig(String appKey) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null || appKey == null) {
            return null;
        }
        // appKey is bound as a parameter, and only the table name is concatenated; appKey is the
        // table's primary key, so at most one row can match.
        Cursor cursor = db.rawQuery("SELECT supportNetworkType, timeStamp FROM " + AggregationAdConfiguration.GLOBAL_CONFIG_TABLE
                + " WHERE appKey = ?", new String[]{appKey});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GlobalConfigBean globalConfigBean = new GlobalConfigBean();
            globalConfigBean.supportNetworkType = cursor.getString(0);
            globalConfigBean.timeStamp = cursor.getString(1);
            return globalConfigBean;
        } finally {
            cursor.close();
        }
    }

    public static boolean queryGlobalConfigIsExist(String appKey) {
        return queryGlobalConfig(appKey) != null;
    }

    public static void insertOrUpdateGlobalConfig(String appKey, GlobalConfigBean globalConfigBean) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null || appKey == null || globalConfigBean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("appKey", appKey);
        values.put("supportNetworkType", globalConfigBean.supportNetworkType);
        values.put("timeStamp", globalConfigBean.timeStamp);
        // CONFLICT_REPLACE on the appKey primary key turns a second write for the same app into an
        // overwrite, which makes this single call an insert-or-update.
        db.insertWithOnConflict(AggregationAdConfiguration.GLOBAL_CONFIG_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 所有广告位配置，没有时返回null
     */
    public static List<BlockConfigBean> queryBlockConfig() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return null;
        }
        List<BlockConfigBean> blockConfigBeans = new ArrayList<BlockConfigBean>();
        Cursor cursor = db.rawQuery("SELECT config FROM " + AggregationAdConfiguration.BLOCK_CONFIG_TABLE, null);
        try {
            while (cursor.moveToNext()) {
                // Rows come back in whatever order SQLite returns them, because the query asks for
                // no ordering.
                blockConfigBeans.add(GSON.fromJson(cursor.getString(0), BlockConfigBean.class));
            }
        } finally {
            cursor.close();
        }
        // An empty table is reported as null rather than as an empty list, so callers need only a
        // null check to detect that no config has been stored yet.
        return blockConfigBeans.isEmpty() ? null : blockConfigBeans;
    }

    /**
     * 用新拉取的配置替换全部广告位配置
     */
    public static void replaceBlockConfig(List<BlockConfigBean> blockConfigBeans) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        // The delete and every insert share one transaction: if anything throws, endTransaction
        // runs without setTransactionSuccessful and the previous configs remain. A null list
        // throws at the loop inside the try and is rolled back the same way.
        db.beginTransaction();
        try {
            db.delete(AggregationAdConfiguration.BLOCK_CONFIG_TABLE, null, null);
            for (BlockConfigBean blockConfigBean : blockConfigBeans) {
                ContentValues values = new ContentValues();
                values.put("blockId", blockConfigBean.blockId);
                values.put("config", GSON.toJson(blockConfigBean));
                // Two beans with the same blockId do not fail; the later one replaces the earlier
                // row.
                db.insertWithOnConflict(AggregationAdConfiguration.BLOCK_CONFIG_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 当天该广告位展示次数加1
     */
    public static void updateShowLimitBean(String blockId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        String[] args = {blockId, today()};
        // The insert seeds today's row at zero only when it is absent, and the update then adds
        // one. Example: the first call of a day inserts (blockId, day, 0) and raises it to 1; a
        // second call skips the insert and raises it to 2.
        db.execSQL("INSERT OR IGNORE INTO " + AggregationAdConfiguration.SHOW_LIMIT_TABLE + " (blockId, day, count) VALUES (?, ?, 0)", args);
        db.execSQL("UPDATE " + AggregationAdConfiguration.SHOW_LIMIT_TABLE + " SET count = count + 1 WHERE blockId = ? AND day = ?", args);
    }

    /**
     * @return 当天该广告位已展示次数
     */
    public static int queryShowCount(String blockId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("SELECT count FROM " + AggregationAdConfiguration.SHOW_LIMIT_TABLE
                + " WHERE blockId = ? AND day = ?", new String[]{blockId, today()});
        try {
            // No row for today means no shows yet, so 0, the same value returned when the database
            // is unavailable.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String today() {
        // The key uses the device's local time zone, so counts roll over at local midnight;
        // Locale.US keeps the digits ASCII whatever the user's locale is.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
