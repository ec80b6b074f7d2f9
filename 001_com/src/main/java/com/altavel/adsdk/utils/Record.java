/*
 * A plain mutable holder for one download record. Every setter stores its argument without any
 * check and every getter returns the field as last set, so the String fields stay null and the
 * numeric fields stay 0 until something sets them. Reading a Record back gives exactly what was
 * put in.
 */
package com.altavel.adsdk.utils;

/**
 * One row of table_records: an ad's download, with the tracks to send when it is downloaded,
 * installed and opened. The list columns hold Utils.list2String output.
 */
public class Record {
	/**
	 * Stays 0 until setId is called, because nothing in this class assigns it.
	 */
	private long id;
	private String url;
	private String pkgName;
	private String filePath;
	private String cname;
	private String iaction;
	private String apkmd5;
	/**
	 * Like every String field here, this is stored and returned as a single string. A column that
	 * holds a list keeps it joined, and Utils.list2String turns a null list into "", so whoever
	 * reads the record must split the text again.
	 */
	private String downsucc;
	private String installsucc;
	private String appactive;
	private String appname;
	private String appicon;
	/**
	 * These int fields have no range check: any value, negative included, is kept as given.
	 */
	private int sin;
	private int rpt;
	private int dayofyear;
	/**
	 * This class never changes delTimes on its own; it moves only through setDelTimes.
	 */
	private int delTimes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getIaction() {
		return iaction;
	}

	public void setIaction(String iaction) {
		this.iaction = iaction;
	}

	public String getApkmd5() {
		return apkmd5;
	}

	public void setApkmd5(String apkmd5) {
		this.apkmd5 = apkmd5;
	}

	public String getDownsucc() {
		return downsucc;
	}

	public void setDownsucc(String downsucc) {
		this.downsucc = downsucc;
	}

	public String getInstallsucc() {
		return installsucc;
	}

	public void setInstallsucc(String installsucc) {
		this.installsucc = installsucc;
	}

	public String getAppactive() {
		return appactive;
	}

	public void setAppactive(String appactive) {
		this.appactive = appactive;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppicon() {
		return appicon;
	}

	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public int getSin() {
		return sin;
	}

	public void setSin(int sin) {
		this.sin = sin;
	}

	public int getRpt() {
		return rpt;
	}

	public void setRpt(int rpt) {
		this.rpt = rpt;
	}

	public int getDayofyear() {
		return dayofyear;
	}

	public void setDayofyear(int dayofyear) {
		this.dayofyear = dayofyear;
	}

	public int getDelTimes() {
		return delTimes;
	}

	public void setDelTimes(int delTimes) {
		this.delTimes = delTimes;
	}
}
