/*
 * A pair of calls: one begins play-time reporting for a package, the other stops it.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

public interface ReportControl {

    void startReport(String packageName);

    void stopReport();
}
