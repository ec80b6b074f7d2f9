/*
 * Static helpers store and read download and install tracking rows in the table "table_records",
 * each call getting its handle from DatabaseProvider.getDBProvider(context). insertRecord upserts
 * by url and returns the row's _ID. Later calls use that _ID: updateRecord adds the file path,
 * updateDelTimes sets a counter, and updateDayOfYear re-stamps the day. The getters copy cursor
 * columns into Record objects by position, so each projection's column order must match the
 * indexes read below it. All methods are static synchronized, so they share the class lock and
 * never run at the same time in one process.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.altavel.adsdk.DeviceInfo;

import java.util.ArrayList;

public class DatabaseUtils {

	/**
	 * Upserts by url and returns the row _ID, or -1 for a null record. If no row has this url, or
	 * the lookup cursor is null, a new row is inserted with deltimes 0 and the id from
	 * provider.insert is returned. If a row exists, its columns are overwritten and its existing
	 * _ID is returned. The update branch never writes deltimes or filePath, so a counter or path
	 * saved earlier survives a repeat insert of the same url.
	 */
	public synchronized static long insertRecord(Context context,Record record){
		if(record == null){
			return -1;
		}else{
			long retId ;
			int id = -1;
			DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
			String[] selectionArgs = new String[]{record.getUrl()};
			Cursor cs = provider.query("table_records", new String[]{BaseColumns._ID},"url"+"=?",selectionArgs, null);
			if(cs!=null){
				while(cs.moveToNext()){
					// Each matching row overwrites id, so with duplicate url rows only the last
					// one returned is updated. The value -1 means nothing matched.
					id = cs.getInt(0);
				}
				if(cs!=null){
					cs.close();
				}
				if(id == -1){
					ContentValues values = new ContentValues();
					values.put("url", record.getUrl());
					// An empty package name leaves the column out. On insert it keeps the column
					// default, and on update the stored name is kept.
					if(!TextUtils.isEmpty(record.getPkgName())){
						values.put("pkgName", record.getPkgName());
					}
					values.put("cname", record.getCname());
					values.put("iaction", record.getIaction());
					values.put("md5", record.getApkmd5());
					values.put("downsucc", record.getDownsucc());
					values.put("installsucc", record.getInstallsucc());
					values.put("appactive", record.getAppactive());
					values.put("sin", record.getSin());
					values.put("rpt", record.getRpt());
					values.put("appname", record.getAppname());
					values.put("appicon", record.getAppicon());
					values.put("dayOfYear", record.getDayofyear());
					values.put("deltimes", 0);
					retId = provider.insert("table_records", values);
					SDKLog.e("DatabaseUtils:insertRecord --> insert ", "retId "+retId);
					return retId;
				}else{
					ContentValues values = new ContentValues();
					values.put("url", record.getUrl());
					if(!TextUtils.isEmpty(record.getPkgName())){
						values.put("pkgName", record.getPkgName());
					}
					values.put("cname", record.getCname());
					values.put("iaction", record.getIaction());
					values.put("md5", record.getApkmd5());
					values.put("downsucc", record.getDownsucc());
					values.put("installsucc", record.getInstallsucc());
					values.put("appactive", record.getAppactive());
					values.put("sin", record.getSin());
					values.put("rpt", record.getRpt());
					values.put("appname", record.getAppname());
					values.put("appicon", record.getAppicon());
					values.put("dayOfYear", record.getDayofyear());
					// The integer id read from the cursor is concatenated into the where clause
					// rather than bound as an argument.
					int count = provider.update("table_records", values,BaseColumns._ID+"="+id,null);
					SDKLog.e("DatabaseUtils:insertRecord --> update ", "id "+id+" count "+count);
					retId = id;
					return retId;
				}
				
			}else{
				// A null cursor skips the duplicate check, so the row is inserted without looking
				// for an existing url.
				ContentValues values = new ContentValues();
				values.put("url", record.getUrl());
				if(!TextUtils.isEmpty(record.getPkgName())){
					values.put("pkgName", record.getPkgName());
				}
				values.put("cname", record.getCname());
				values.put("iaction", record.getIaction());
				values.put("md5", record.getApkmd5());
				values.put("downsucc", record.getDownsucc());
				values.put("installsucc", record.getInstallsucc());
				values.put("appactive", record.getAppactive());
				values.put("sin", record.getSin());
				values.put("rpt", record.getRpt());
				values.put("appname", record.getAppname());
				values.put("appicon", record.getAppicon());
				values.put("dayOfYear", record.getDayofyear());
				values.put("deltimes", 0);
				retId = provider.insert("table_records", values);
				SDKLog.e("DatabaseUtils:insertRecord --> else insert ", "retId "+retId);
				return retId;
			}
			
			

		}
	}

	/**
	 * Sets filePath, dayOfYear and, when non-empty, pkgName on the row with this _ID, then returns
	 * id. It returns -1 only for a null record or a null cursor. A cursor with no rows still
	 * reaches the update, which then changes nothing, and id is still returned.
	 */
	public synchronized static long updateRecord(Context context,Record record,long id){
		if(record == null){
			return -1;
		}else{
			DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
			String[] selectionArgs = new String[]{String.valueOf(id)};
			Cursor cs = provider.query("table_records", new String[]{BaseColumns._ID},BaseColumns._ID+"=?",selectionArgs, null);
			if(cs!=null){
				cs.close();
				ContentValues values = new ContentValues();
				if(!TextUtils.isEmpty(record.getPkgName())){
					values.put("pkgName", record.getPkgName());
				}
				values.put("filePath", record.getFilePath());
				values.put("dayOfYear", record.getDayofyear());
				int count = provider.update("table_records", values,BaseColumns._ID+"="+id,null);
				SDKLog.e("DatabaseUtils:insertRecord --> updateRecord ", record.getFilePath()+" id "+id+" count "+count + record.getPkgName());
			}else{
				return -1;
			}
			return id;
		}
	}
	
	/**
	 * Returns the rows with rpt equal to 1 whose deltimes is at most 2. For example, a row with
	 * deltimes 3 is left out. The list is empty when nothing matches or the cursor is null. Unlike
	 * getRecord, this fills in the id and the deltimes count, so callers can pass the id to
	 * updateDelTimes.
	 */
	public synchronized static ArrayList<Record> getRptRecord(Context context){
		DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
		String[] selectionArgs = new String[]{String.valueOf(1)};
		Cursor cs = provider.query("table_records", new String[]{
			BaseColumns._ID,
			"url",
			"pkgName",
			"filePath",
			"cname",
			"iaction",
			"md5",
			"downsucc",
			"installsucc",
			"appactive",
			"sin",
			"rpt",
			"dayOfYear",
			"deltimes",
			"appname",
			"appicon"
		},"rpt"+" = ? and "+"deltimes" + " <= 2 ",selectionArgs, null);
		ArrayList<Record> records = new ArrayList<Record>();
		while(cs!=null&&cs.moveToNext()){
			// This guard filters on the _ID read as an int.
			if(cs.getInt(0) != -1){
				Record record = new Record();
				record.setId(cs.getLong(0));
				record.setUrl(cs.getString(1));
				record.setPkgName(cs.getString(2));
				record.setFilePath(cs.getString(3));
				record.setCname(cs.getString(4));
				record.setIaction(cs.getString(5));
				record.setApkmd5(cs.getString(6));
				record.setDownsucc(cs.getString(7));
				record.setInstallsucc(cs.getString(8));
				record.setAppactive(cs.getString(9));
				record.setSin(cs.getInt(10));
				record.setRpt(cs.getInt(11));
				record.setDayofyear(cs.getInt(12));
				// deltimes is read only here; updateDelTimes sets it, and above 2 the row drops out
				// of this query.
				record.setDelTimes(cs.getInt(13));
				record.setAppname(cs.getString(14));
				record.setAppicon(cs.getString(15));
				records.add(record);
			}
		}
		if(cs != null){
			cs.close();
		}
		return records;
	}
	
	/**
	 * Returns rows whose dayOfYear is at least one less than DeviceInfo.getToday(). If getToday()
	 * returns 100, rows stamped 99 or later are included. The deltimes column is not read here.
	 */
	public synchronized static ArrayList<Record> getRecentRecords(Context context){
		DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
		String[] selectionArgs = new String[]{String.valueOf(DeviceInfo.getToday()-1)};
		Cursor cs = provider.query("table_records", new String[]{
			BaseColumns._ID,
			"url",
			"pkgName",
			"filePath",
			"cname",
			"iaction",
			"md5",
			"downsucc",
			"installsucc",
			"appactive",
			"sin",
			"rpt",
			"dayOfYear",
			"appname",
			"appicon"
		},"dayOfYear"+" >= ? ",selectionArgs, null);
		ArrayList<Record> records = new ArrayList<Record>();
		while(cs!=null&&cs.moveToNext()){
			if(cs.getInt(0) != -1){
				Record record = new Record();
				record.setId(cs.getLong(0));
				record.setUrl(cs.getString(1));
				record.setPkgName(cs.getString(2));
				record.setFilePath(cs.getString(3));
				record.setCname(cs.getString(4));
				record.setIaction(cs.getString(5));
				record.setApkmd5(cs.getString(6));
				record.setDownsucc(cs.getString(7));
				record.setInstallsucc(cs.getString(8));
				record.setAppactive(cs.getString(9));
				record.setSin(cs.getInt(10));
				record.setRpt(cs.getInt(11));
				record.setDayofyear(cs.getInt(12));
				record.setAppname(cs.getString(13));
				record.setAppicon(cs.getString(14));
				records.add(record);
			}
		}
		if(cs != null){
			cs.close();
		}
		return records;
	}
	
	/**
	 * Finds a row by url and returns null for an empty url or when no row matches. With several
	 * matches the last row read wins. The returned Record has no id, appname, appicon or deltimes
	 * set, because those columns are not projected or copied.
	 */
	public synchronized static Record getRecord(Context context,String url){
		if(TextUtils.isEmpty(url)){
			return null;
		}else{
			Record record = null;
			DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
			String[] selectionArgs = new String[]{String.valueOf(url)};
			Cursor cs = provider.query("table_records", new String[]{
				BaseColumns._ID,
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear"
			},"url"+"=?",selectionArgs, null);
			while(cs!=null&&cs.moveToNext()){
				if(cs.getInt(0) != -1){
					record = new Record();
					record.setUrl(cs.getString(1));
					record.setPkgName(cs.getString(2));
					record.setFilePath(cs.getString(3));
					record.setCname(cs.getString(4));
					record.setIaction(cs.getString(5));
					record.setApkmd5(cs.getString(6));
					record.setDownsucc(cs.getString(7));
					record.setInstallsucc(cs.getString(8));
					record.setAppactive(cs.getString(9));
					record.setSin(cs.getInt(10));
					record.setRpt(cs.getInt(11));
					record.setDayofyear(cs.getInt(12));

				}
			}
			if(cs != null){
				cs.close();
			}
			return record;
		}
	}
	/**
	 * Writes the deltimes value as given, with no increment. With getRptRecord's filter, a value
	 * above 2 removes the row from that result.
	 */
	public synchronized static void updateDelTimes(Context context,long id,int delTimes){
		DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
		ContentValues values = new ContentValues();
		values.put("deltimes", delTimes);
		int count = provider.update("table_records", values, BaseColumns._ID+"="+id, null);
		SDKLog.e(" doll", "updateDelTimes "+count);
		
	}
	
	/**
	 * Stamps each listed _ID with today's day, using one update per id, so those rows fall inside
	 * getRecentRecords' window. An empty list does nothing.
	 */
	public synchronized static void updateDayOfYear(Context context,ArrayList<Long> ids){
		DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
		
		for(int i = 0;i<ids.size();i++){
			ContentValues values = new ContentValues();
			values.put("dayOfYear", DeviceInfo.getToday());
			int count = provider.update("table_records", values, BaseColumns._ID+"="+String.valueOf(ids.get(i)), null);
			SDKLog.e(" doll", "updateDayOfYear "+count);
		}
	}
	
	public synchronized static Record getRecordById(Context context,long id){
		// -1 is the failure value insertRecord and updateRecord return, so it is rejected before
		// querying.
		if(id==-1){
			return null;
		}else{
			Record record = null;
			DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
			String[] selectionArgs = new String[]{String.valueOf(id)};
			Cursor cs = provider.query("table_records", new String[]{
				BaseColumns._ID,
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear",
				"appname",
				"appicon"
			},BaseColumns._ID+"=?",selectionArgs, null);
			while(cs!=null&&cs.moveToNext()){
				if(cs.getInt(0) != -1){
					// The id column is read into the cursor but not copied to the Record, so the
					// returned object has no id.
					record = new Record();
					record.setUrl(cs.getString(1));
					record.setPkgName(cs.getString(2));
					record.setFilePath(cs.getString(3));
					record.setCname(cs.getString(4));
					record.setIaction(cs.getString(5));
					record.setApkmd5(cs.getString(6));
					record.setDownsucc(cs.getString(7));
					record.setInstallsucc(cs.getString(8));
					record.setAppactive(cs.getString(9));
					record.setSin(cs.getInt(10));
					record.setRpt(cs.getInt(11));
					record.setDayofyear(cs.getInt(12));
					record.setAppname(cs.getString(13));
					record.setAppicon(cs.getString(14));
				}
			}
			if(cs != null){
				cs.close();
			}
			return record;
		}
	}

	/**
	 * Finds a row by package name and returns null for an empty name or when nothing matches. With
	 * several rows sharing the package, the last one read wins. As in getRecordById, the returned
	 * Record carries no id.
	 */
	public synchronized static Record getRecordByPkg(Context context,String pkgname){
		if(TextUtils.isEmpty(pkgname)){
			return null;
		}else{
			Record record = null;
			DatabaseProvider provider = DatabaseProvider.getDBProvider(context);
			String[] selectionArgs = new String[]{String.valueOf(pkgname)};
			Cursor cs = provider.query("table_records", new String[]{
				BaseColumns._ID,
				"url",
				"pkgName",
				"filePath",
				"cname",
				"iaction",
				"md5",
				"downsucc",
				"installsucc",
				"appactive",
				"sin",
				"rpt",
				"dayOfYear",
				"appname",
				"appicon"
			},"pkgName"+"=?",selectionArgs, null);
			while(cs!=null&&cs.moveToNext()){
				if(cs.getInt(0) != -1){
					record = new Record();
					record.setUrl(cs.getString(1));
					record.setPkgName(cs.getString(2));
					record.setFilePath(cs.getString(3));
					record.setCname(cs.getString(4));
					record.setIaction(cs.getString(5));
					record.setApkmd5(cs.getString(6));
					record.setDownsucc(cs.getString(7));
					record.setInstallsucc(cs.getString(8));
					record.setAppactive(cs.getString(9));
					record.setSin(cs.getInt(10));
					record.setRpt(cs.getInt(11));
					record.setDayofyear(cs.getInt(12));
					record.setAppname(cs.getString(13));
					record.setAppicon(cs.getString(14));
				}
			}
			if(cs != null){
				cs.close();
			}
			return record;
		}
	}
}
