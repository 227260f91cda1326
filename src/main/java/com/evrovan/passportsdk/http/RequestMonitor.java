/*
 * Records one request's url, times, error type and received bytes. startBytes is the app uid's
 * received-byte count from TrafficStats when the monitor is built, and getEndBytes reads it again,
 * so the difference is everything the whole app received in between.
 */
package com.evrovan.passportsdk.http;

import android.net.TrafficStats;
import android.os.Process;

/** Timing and traffic of one request, filled in by the request task. */
public class RequestMonitor {
    private String url, errorType;
    private long requestTime, responseTime, responseBytes;
    private final long startBytes = TrafficStats.getUidRxBytes(Process.myUid());

    public void setUrl(String url) { this.url = url; }
    public void setRequestTime(long t) { requestTime = t; }
    public void setResponseTime(long t) { responseTime = t; }
    public void setErrorType(String type) { errorType = type; }
    public long getStartBytes() { return startBytes; }
    public long getEndBytes() { return TrafficStats.getUidRxBytes(Process.myUid()); }
    public void setResponseBytes(long n) { responseBytes = n; }
}
