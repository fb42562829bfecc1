/*
 * Holds the details posted to the device tracker: DbFileManager.getDeviceId fills the id and
 * serial number, and WebServiceUtil.postDeviceTrackerToWebService turns the object into JSON with
 * Gson, which by default reads the fields themselves, so these field names are the JSON keys.
 */
package com.dalsato.vericheck.dbcontroller;

/**
 * The device and installation details posted to the device tracker.
 */
public class DeviceTracker {

	/**
	 * The telephony device id, or the Android id when reading it throws SecurityException.
	 */
	String deviceid;
	/**
	 * The two availability values are longs, so they go out as JSON numbers rather than true or
	 * false.
	 */
	long isDbAvail;
	long isAppInstalled;
	String appInstalledDate;
	String dbAvailDate;
	String client;
	String appversion;
	String deviceSerialNo;
	String dbversion;

	public String getDeviceid() { return deviceid; }
	public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
	public long getIsDbAvail() { return isDbAvail; }
	public void setIsDbAvail(long isDbAvail) { this.isDbAvail = isDbAvail; }
	public long getIsAppInstalled() { return isAppInstalled; }
	public void setIsAppInstalled(long isAppInstalled) { this.isAppInstalled = isAppInstalled; }
	public String getAppInstalledDate() { return appInstalledDate; }
	public void setAppInstalledDate(String appInstalledDate) { this.appInstalledDate = appInstalledDate; }
	public String getDbAvailDate() { return dbAvailDate; }
	public void setDbAvailDate(String dbAvailDate) { this.dbAvailDate = dbAvailDate; }
	public String getClient() { return client; }
	public void setClient(String client) { this.client = client; }
	public String getAppversion() { return appversion; }
	public void setAppversion(String appversion) { this.appversion = appversion; }
	public String getDeviceSerialNo() { return deviceSerialNo; }
	public void setDeviceSerialNo(String deviceSerialNo) { this.deviceSerialNo = deviceSerialNo; }
	public String getDbversion() { return dbversion; }
	public void setDbversion(String dbversion) { this.dbversion = dbversion; }
}
