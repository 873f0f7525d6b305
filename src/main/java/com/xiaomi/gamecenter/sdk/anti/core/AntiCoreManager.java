/*
 * Holds, in one process-wide singleton, the shared state of the reporters: current user, device,
 * game info, listener and last limit cache. Each field is volatile, so a value written on a
 * reporter thread is seen on the main thread. There is no lock across fields, though, so reading
 * two of them can see values set at different moments. Every setter accepts null. The tests reset
 * the limit cache to null before each run and expect the user to be null after stopReport.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import com.xiaomi.gamecenter.sdk.anti.MiAntiListener;
import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportLimitCache;

/**
 * Holds what the reporters share. The fields are written and read from several threads.
 */
public class AntiCoreManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final AntiCoreManager instance = new AntiCoreManager();

    private volatile UserInfo userInfo;

    private volatile DeviceInfo deviceInfo;

    private volatile GameInfo gameInfo;

    private volatile MiAntiListener antiListener;

    /**
     * Null until a report reaches a limit. The test sees it hold the STATE_NO_TIME_LEFT code
     * shortly after that state is posted.
     */
    private volatile ReportLimitCache reportLimitCache;

    public static AntiCoreManager getInstance() {
        return instance;
    }

    /**
     * A constant string, the same on every call.
     */
    public String getSdkVersion() {
        return "1.0";
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The signed-in user; null when nobody is signed in. */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public MiAntiListener getAntiListener() {
        return antiListener;
    }

    public void setAntiListener(MiAntiListener antiListener) {
        this.antiListener = antiListener;
    }

    public ReportLimitCache getReportLimitCache() {
        return reportLimitCache;
    }

    public void setReportLimitCache(ReportLimitCache reportLimitCache) {
        this.reportLimitCache = reportLimitCache;
    }
}
