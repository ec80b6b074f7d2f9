/*
 * Plain holder whose public fields a caller fills before passing it to Statistics.reportWithData;
 * nothing here checks or defaults them, so unset numbers are 0 and unset strings null.
 */
package com.hy.changxianandroidsdk.data;

/**
 * The values of one play session that Statistics.reportWithData sends. Durations are in
 * milliseconds.
 */
public class PlayStatisticalData {

    public String sessionId;
    public String ip;
    public String packageName;
    public String source;

    public int status;
    public int deviceId;
    public int maxSpeed;
    public int averageSpeed;
    /**
     * A long, so byte totals beyond the int range fit; the test sends 8,000,000,000.
     */
    public long totalDataLen;
    public int errorCode;
    public int quality;
    public int change;
    public int download;
    public int retry;
    public int downloadSource;
    public int downloadDialogShow;
    public int playEndDialogShow;
    public int reconnectTimes;
    public int close;

    public long totalDuration;
    public long startupDuration;
    public long connectDuration;

    public int networkType;

    public int getNetworkType() {
        return networkType;
    }
}
