package com.xiaomi.gamecenter.sdk.anti.core.reporter;

/**
 * The last limit state posted, with the answer that led to it.
 */
public class ReportLimitCache {

    private final int limitState;

    private final ReportResult result;

    public ReportLimitCache(int limitState, ReportResult result) {
        this.limitState = limitState;
        this.result = result;
    }

    public int getLimitState() {
        return limitState;
    }

    public ReportResult getResult() {
        return result;
    }
}
