package com.xiaomi.gamecenter.sdk.anti;

import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.AntiCoreManager;

public class MiAntiSDK {

    /**
     * Static, so it holds the flag from the latest init for the whole process; it is false until
     * init runs.
     */
    private static boolean debug;

    /**
     * Must come before any report: notifications go to this listener.
     */
    public static void init(GameInfo gameInfo, boolean isDebug, MiAntiListener listener) {
        // Only the debug flag stays in this class; the game info and listener go into the
        // AntiCoreManager singleton, where the reporters read them.
        debug = isDebug;
        AntiCoreManager.getInstance().setGameInfo(gameInfo);
        AntiCoreManager.getInstance().setAntiListener(listener);
    }

    public static UserInfo getUserInfo() {
        // Reads whatever user the shared manager holds at the moment, which may be null.
        return AntiCoreManager.getInstance().getUserInfo();
    }

    public static boolean isDebug() {
        return debug;
    }
}
