/*
 * Mutable holder for the parameters of one bid request, with no checks: each field keeps whatever
 * was last set, unset strings read null and unset numbers read 0. Every field except deny and
 * blacklist has a setter. Some fields, such as adWidth, density and resolution, have no getter
 * here, and source and supportHtml are read only through getSrc and getHtml5.
 */
package com.jalnotra.obj;

/**
 * Parameters of one bid request, filled in by AdViewBIDView before each fetch.
 */
public class BidRequestBean {

	private int adCount;
	private int adWidth;
	private int adHeight;
	private String adSize;
	private int adStyle;
	private String adViewKey;
	private String androidId;
	private int appCategory;
	private String appKey;
	private String appName;
	private String appVersion;
	private int batteryLevel;
	private int carrierId;
	/**
	 * Screen scale factor in the form AdViewUtils.getDensity returns, e.g. 3.0 where one dp is
	 * three pixels.
	 */
	private double density;
	private String deviceBrand;
	private String deviceModel;
	/**
	 * AdViewUtils.getDeviceType always returns 1, which it documents as phone.
	 */
	private int deviceType;
	private String displaySize;
	private int fetchModel;
	/**
	 * AdViewUtils.getImei returns "" rather than null when READ_PHONE_STATE is missing, so an
	 * empty id is an expected value.
	 */
	private String imei;
	private int industryCategory;
	/**
	 * Latitude and longitude are text because AdViewUtils.getLocation returns them as strings.
	 * That method returns null for the whole pair without permission or a fix, so both may be
	 * unset.
	 */
	private String latitude;
	private String longitude;
	private int locationAuthority;
	/**
	 * Holds the network name as AdViewUtils.getNetworkType gives it, e.g. "WIFI", or "" when
	 * offline.
	 */
	private String networkType;
	private String osVersion;
	private String packageName;
	/**
	 * Pixel size as text, e.g. "1080x1920", the form that AdViewUtils.getResolution builds.
	 */
	private String resolution;
	/**
	 * Screen width and height are stored as strings, unlike adWidth and adHeight, which are ints.
	 */
	private String screenWidth;
	private String screenHeight;
	private String sdkVersion;
	private int source;
	private int supportHtml;
	private String timestamp;
	private String token;
	/**
	 * Build time in seconds as text, the form that AdViewUtils.getUpdateTime returns.
	 */
	private String updateTime;
	/**
	 * Starts as "" and has no setter here, so unlike the other strings it never reads null; the
	 * same holds for blacklist.
	 */
	private String deny = "";
	private String blacklist = "";

	public int getAdCount() { return adCount; }
	public void setAdCount(int adCount) { this.adCount = adCount; }
	public void setAdWidth(int adWidth) { this.adWidth = adWidth; }
	public void setAdHeight(int adHeight) { this.adHeight = adHeight; }
	public String getAdSize() { return adSize; }
	public void setAdSize(String adSize) { this.adSize = adSize; }
	public int getAdStyle() { return adStyle; }
	public void setAdStyle(int adStyle) { this.adStyle = adStyle; }
	public String getAdViewKey() { return adViewKey; }
	public void setAdViewKey(String adViewKey) { this.adViewKey = adViewKey; }
	public String getAndroidId() { return androidId; }
	public void setAndroidId(String androidId) { this.androidId = androidId; }
	public int getAppCategory() { return appCategory; }
	public void setAppCategory(int appCategory) { this.appCategory = appCategory; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public int getBatteryLevel() { return batteryLevel; }
	public void setBatteryLevel(int batteryLevel) { this.batteryLevel = batteryLevel; }
	public int getCarrierId() { return carrierId; }
	public void setCarrierId(int carrierId) { this.carrierId = carrierId; }
	public void setDensity(double density) { this.density = density; }
	public String getDeviceBrand() { return deviceBrand; }
	public void setDeviceBrand(String deviceBrand) { this.deviceBrand = deviceBrand; }
	public String getDeviceModel() { return deviceModel; }
	public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
	public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
	public String getDisplaySize() { return displaySize; }
	public void setDisplaySize(String displaySize) { this.displaySize = displaySize; }
	public int getFetchModel() { return fetchModel; }
	public void setFetchModel(int fetchModel) { this.fetchModel = fetchModel; }
	public String getImei() { return imei; }
	public void setImei(String imei) { this.imei = imei; }
	public int getIndustryCategory() { return industryCategory; }
	public void setIndustryCategory(int industryCategory) { this.industryCategory = industryCategory; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public int getLocationAuthority() { return locationAuthority; }
	public void setLocationAuthority(int locationAuthority) { this.locationAuthority = locationAuthority; }
	public String getNetworkType() { return networkType; }
	public void setNetworkType(String networkType) { this.networkType = networkType; }
	public String getOsVersion() { return osVersion; }
	public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	public void setScreenWidth(String screenWidth) { this.screenWidth = screenWidth; }
	public String getScreenHeight() { return screenHeight; }
	public void setScreenHeight(String screenHeight) { this.screenHeight = screenHeight; }
	public String getSdkVersion() { return sdkVersion; }
	public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
	public void setSource(int source) { this.source = source; }
	public void setSupportHtml(int supportHtml) { this.supportHtml = supportHtml; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getUpdateTime() { return updateTime; }
	public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
	public String getDeny() { return deny; }
	public String getBlacklist() { return blacklist; }

	// lat/lon/src/html5 in the request string are the latitude, longitude, source and HTML support set above
	public String getLat() { return latitude; }
	public String getLon() { return longitude; }
	public int getSrc() { return source; }
	public int getHtml5() { return supportHtml; }
}
