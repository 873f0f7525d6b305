package com.xiaomi.gamecenter.sdk.anti;

import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportResult;

/**
 * Implemented by the game and handed in through MiAntiSDK.init; called on the main thread.
 */
public interface MiAntiListener {

    void onStateChanged(String packageName, MiAntiState state, ReportResult result);
}
