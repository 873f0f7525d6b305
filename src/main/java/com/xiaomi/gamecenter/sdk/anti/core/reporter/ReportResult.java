/*
 * A mutable record of one answer from the time-report service for a package. It holds the return
 * code, limit type, time left, total and used time, the server timestamp and the user's fuid, plus
 * when the answer arrived locally. The package name is fixed at construction. Every other field
 * starts at zero or false and is filled by a setter. markFresh sets a flag that nothing here can
 * clear again.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

/**
 * One answer of the time-report service. localTimeMillis is System.nanoTime() in milliseconds
 * when the answer came.
 */
public class ReportResult {

    private final String packageName;

    /**
     * A long here, while UserInfo keeps fuid as a String.
     */
    private long fuid;

    private boolean fresh;

    private int retCode;

    private int limitType;

    /**
     * Comes from System.nanoTime, so it only measures time elapsed within this process. Two
     * answers 60000 apart mean one minute passed even if the wall clock was changed, and the value
     * cannot be compared with serverTimeStamp.
     */
    private long localTimeMillis;

    private long leftMillis;

    private long serverTimeStamp;

    private long totalMillis;

    private long usedMillis;

    public ReportResult(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getFuid() {
        return fuid;
    }

    public void setFuid(long fuid) {
        this.fuid = fuid;
    }

    public void markFresh() {
        // Once set, the flag stays true for the life of this object.
        fresh = true;
    }

    public boolean isFresh() {
        return fresh;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public long getLocalTimeMillis() {
        return localTimeMillis;
    }

    public void setLocalTimeMillis(long localTimeMillis) {
        this.localTimeMillis = localTimeMillis;
    }

    public long getLeftMillis() {
        return leftMillis;
    }

    public void setLeftMillis(long leftMillis) {
        this.leftMillis = leftMillis;
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public long getTotalMillis() {
        return totalMillis;
    }

    public void setTotalMillis(long totalMillis) {
        this.totalMillis = totalMillis;
    }

    public long getUsedMillis() {
        return usedMillis;
    }

    public void setUsedMillis(long usedMillis) {
        this.usedMillis = usedMillis;
    }
}
