/*
 * Times foreground play of one package at a time by reporting to a server on a repeating schedule
 * and turning each answer into delayed state notifications. startReport queues message 1 on a
 * background HandlerThread, and handleMessage passes each report to a cached thread pool as a
 * ReportTask. That task calls submitReport, caches the answer per package in reportResults and
 * schedules the next round, mostly 5 to 6 minutes later. Notifications travel as message 3 on a
 * main-looper handler and reach the listener only while their package is still current. stopReport
 * cancels pending work and may queue message 2, which runs one final LastReportTask.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.anti.MiAntiState;
import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.SystemUtils;
import com.xiaomi.gamecenter.sdk.anti.core.AntiCoreManager;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseAntiTimeReporter implements Handler.Callback, ReportControl {

    /**
     * Bound to handlerThread's looper and carries report messages 1 and 2, so scheduling is
     * serialized on that thread while network calls run in executor.
     */
    private Handler workHandler;

    /**
     * Bound to the main looper and carries only notification message 3, so listener callbacks run
     * on the main thread; both handlers use this object as callback.
     */
    private Handler mainHandler;

    private HandlerThread handlerThread;

    /**
     * Package being timed; null or empty means stopped, and handleMessage then drops messages 1
     * and 3.
     */
    private String currentPackage;

    private Context appContext;

    private Random random = new Random();

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Last server answer per package, written from executor threads, which is why a concurrent map
     * is used; ReportTask falls back on it when a round fails.
     */
    private ConcurrentHashMap<String, ReportResult> reportResults = new ConcurrentHashMap<String, ReportResult>();

    /**
     * elapsedRealtime of the last accepted startReport, used to ignore repeat starts within 200 ms
     * and to measure session length in stopReport.
     */
    private long lastStartTime = 0;

    /**
     * Final report sent when timing stops; it submits with isLast true and schedules nothing
     * afterwards.
     */
    private class LastReportTask implements Runnable {

        private String packageName;

        private boolean hasLimit;

        public LastReportTask(String packageName, boolean hasLimit) {
            this.packageName = packageName;
            this.hasLimit = hasLimit;
        }

        public void run() {
            // The cached answer is read and removed before submitting, so the next session does
            // not start from it.
            ReportResult cachedResult = reportResults.get(packageName);
            reportResults.remove(packageName);
            submitReport(cachedResult, packageName, true);
        }
    }

    /**
     * One periodic round: report, decide the next state notification from the remaining allowance
     * or the time to curfew, and reschedule itself.
     */
    private class ReportTask implements Runnable {

        private String packageName;

        public ReportTask(String packageName) {
            this.packageName = packageName;
        }

        public void run() {
            Logger.a("MiAntiSDK", packageName + " send report");

            // submitReport returns null when offline or when no response arrives; the else branch
            // then extrapolates from the cached answer.
            ReportResult result = submitReport(reportResults.get(packageName), packageName, false);

            UserInfo userInfo = MiAntiSDK.getUserInfo();
            boolean isVisitor = userInfo == null ? false : userInfo.isVisitor();

            long leftMills;
            if (result != null) {
                // A fresh answer is cached so later offline rounds can extrapolate from it.
                reportResults.put(packageName, result);

                // handleLimit gives 0 for a normal answer, 1 when a limit notice was posted (retry
                // in 5 to 6 minutes), 2 when polling should end.
                int limit = handleLimit(result);
                if (limit == 2) {
                    return;
                } else if (limit == 1) {
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                    return;
                } else {
                    leftMills = result.getLeftMillis();
                }

            } else {
                result = reportResults.get(packageName);
                // With no cached answer, or only a failed one, there is nothing to extrapolate
                // from, so it only retries.
                if (result == null || result.getRetCode() != 200) {
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                    return;
                } else {
                    // Subtracts time elapsed since the cached answer on the same nanoTime-based
                    // clock stored as localTimeMillis; e.g. 900000 left and an answer 120000 ms
                    // old gives 780000.
                    leftMills = result.getLeftMillis() - (System.nanoTime() / 1000000 - result.getLocalTimeMillis());
                }
            }

            Message notifyMsg = mainHandler.obtainMessage(3);

            // Truncates the server timestamp to midnight in the device time zone; a server time of
            // 21:30 gives usedMills 77400000, and dayLeftMills is curfewStartMillis minus that.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(result.getServerTimeStamp());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long serverDayStart = calendar.getTimeInMillis();
            long usedMills = result.getServerTimeStamp() - serverDayStart;
            long dayLeftMills = MiAntiConstants.curfewStartMillis - usedMills;

            // The curfew applies only when both of its bounds are positive.
            boolean isUnderAge = MiAntiConstants.curfewStartMillis > 0 && MiAntiConstants.curfewEndMillis > 0;
            Logger.b("MiAntiSDK", "isVisitor : " + isVisitor);

            // The allowance countdown is used unless a curfew is active, the user is not a
            // visitor, and the curfew arrives before the allowance runs out.
            if (!isUnderAge || dayLeftMills >= leftMills || isVisitor) {
                // In the 20 to 25 minute window the warning fires when exactly 20 minutes remain,
                // plus 5 s; e.g. 1380000 left gives a delay of 185000 ms.
                if (leftMills >= 1200000 && leftMills <= 1500000) {
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                    notifyMsg.arg1 = MiAntiState.STATE_20_MIN_LEFT.toInt();
                    notifyMsg.obj = result;

                    long delayTime = (leftMills - 1200000);

                    Logger.b("MiAntiSDK", "STATE_20_MIN_LEFT after " + delayTime);

                    mainHandler.sendMessageDelayed(notifyMsg, delayTime + 5000);
                } else if (leftMills >= 600000 && leftMills <= 900000) {
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                    // Any pending warning is dropped so an earlier 20-minute notice cannot arrive
                    // after this one.
                    mainHandler.removeMessages(3);
                    notifyMsg.arg1 = MiAntiState.STATE_10_MIN_LEFT.toInt();
                    notifyMsg.obj = result;

                    long delayTime = (leftMills - 600000);

                    Logger.b("MiAntiSDK", "STATE_10_MIN_LEFT after " + delayTime);

                    mainHandler.sendMessageDelayed(notifyMsg, delayTime + 5000);
                } else if (leftMills >= 600000) {
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                } else if (leftMills >= 300000) {
                    mainHandler.removeMessages(3);
                    notifyMsg.arg1 = MiAntiState.STATE_5_MIN_LEFT.toInt();
                    notifyMsg.obj = result;

                    long delayTime = (leftMills - 300000);
                    mainHandler.sendMessageDelayed(notifyMsg, delayTime + 5000);

                    Logger.a("MiAntiSDK", packageName + " less than 10 min  : " + leftMills);

                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                } else if (leftMills == 0 && result.getRetCode() == 200) {
                    Logger.a("MiAntiSDK", "continue report as normal");
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                } else {
                    // The next round runs when the remaining time should reach zero; zero or
                    // negative values run it at once.
                    scheduleReport(packageName, leftMills > 0 ? leftMills : 0);
                    Logger.a("MiAntiSDK", packageName + " less than 5 min");
                }
            } else {
                Logger.b("MiAntiSDK", "dayLeftMills : " + dayLeftMills);
                // Curfew already reached: the notice goes out immediately and no further round is
                // scheduled.
                if (dayLeftMills <= 0) {

                    mainHandler.removeMessages(3);
                    notifyMsg.arg1 = MiAntiState.STATE_CAN_NOT_PLAY.toInt();
                    notifyMsg.obj = result;

                    mainHandler.sendMessage(notifyMsg);

                } else if (dayLeftMills >= 1200000 && dayLeftMills <= 1500000) {
                    mainHandler.removeMessages(3);
                    notifyMsg.arg1 = MiAntiState.STATE_20_MIN_TO_10_PM.toInt();
                    notifyMsg.obj = result;

                    long delayTime = (dayLeftMills - 1200000);

                    Logger.b("MiAntiSDK", "STATE_20_MIN_TO_10_PM after " + delayTime);

                    mainHandler.sendMessageDelayed(notifyMsg, delayTime + 5000);
                    scheduleReport(packageName, 300000 + random.nextInt(60000));

                } else if (dayLeftMills >= 600000 && dayLeftMills <= 900000) {
                    mainHandler.removeMessages(3);
                    notifyMsg.arg1 = MiAntiState.STATE_10_MIN_TO_10_PM.toInt();
                    notifyMsg.obj = result;

                    long delayTime = (dayLeftMills - 600000);

                    Logger.b("MiAntiSDK", "STATE_10_MIN_TO_10_PM after " + delayTime);

                    mainHandler.sendMessageDelayed(notifyMsg, delayTime + 5000);
                    scheduleReport(packageName, 300000 + random.nextInt(60000));

                } else if (dayLeftMills < 600000 && dayLeftMills >= 300000) {
                    mainHandler.removeMessages(3);
                    notifyMsg.arg1 = MiAntiState.STATE_5_MIN_TO_10_PM.toInt();
                    notifyMsg.obj = result;

                    long delayTime = (dayLeftMills - 300000);

                    Logger.b("MiAntiSDK", "STATE_5_MIN_TO_10_PM after " + delayTime);

                    mainHandler.sendMessageDelayed(notifyMsg, delayTime + 5000);
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                } else if (dayLeftMills < 300000) {
                    scheduleReport(packageName, dayLeftMills + 5000);
                } else {
                    scheduleReport(packageName, 300000 + random.nextInt(60000));
                }
            }
        }
    }

    /**
     * Returns 0 for code 200. For code 6001 it either returns 2 (type 0 also stops reporting;
     * types 2, 3 and 4 when their matching constant disables that limit) or posts the limit state,
     * stores it via setReportLimitCache and returns 1. Any other code, or an unlisted limit type,
     * reaches the post with limitState 0.
     */
    private int handleLimit(ReportResult result) {
        Message notifyMsg = mainHandler.obtainMessage(3);
        int limitState = 0;
        if (result.getRetCode() == 200) {
            return 0;
        } else if (result.getRetCode() == 6001) {
            Logger.b("MiAntiSDK", "limitType : " + result.getLimitType());
            int limitType = result.getLimitType();
            switch (limitType) {
                case 0: {
                    stopReport();
                    return 2;
                }
                case 1: {
                    limitState = MiAntiState.STATE_VISITOR_NO_TIME_LEFT.toInt();
                    break;
                }
                case 2: {
                    if (MiAntiConstants.dailyLimitMillis <= 0) {
                        return 2;
                    } else {
                        limitState = MiAntiState.STATE_NO_TIME_LEFT.toInt();
                    }
                    break;
                }
                case 3: {
                    if (MiAntiConstants.holidayLimitMillis <= 0) {
                        return 2;
                    } else {
                        limitState = MiAntiState.STATE_NO_TIME_LEFT.toInt();
                    }
                    break;
                }
                case 4: {
                    if (MiAntiConstants.curfewEndMillis > 0 && MiAntiConstants.curfewStartMillis > 0) {
                        limitState = MiAntiState.STATE_CAN_NOT_PLAY.toInt();
                    } else {
                        return 2;
                    }
                    break;
                }
            }
        }
        notifyMsg.obj = result;
        notifyMsg.arg1 = limitState;
        // Drops any pending timed warning so it cannot arrive after the limit notice.
        mainHandler.removeMessages(notifyMsg.what);
        notifyMsg.sendToTarget();
        AntiCoreManager.getInstance().setReportLimitCache(new ReportLimitCache(limitState, result));

        return 1;
    }

    /**
     * Sends one report and returns the server's answer, or null when offline or when no response
     * arrives. isLast clears the stored user before anything else.
     */
    private ReportResult submitReport(ReportResult result, String packageName, boolean isLast) {
        UserInfo user = AntiCoreManager.getInstance().getUserInfo();
        DeviceInfo device = AntiCoreManager.getInstance().getDeviceInfo();
        GameInfo gameInfo = AntiCoreManager.getInstance().getGameInfo();
        if (isLast) {
            // Cleared even when offline, so startReport returns early until a user is set again.
            AntiCoreManager.getInstance().setUserInfo(null);
        }
        if (!SystemUtils.isNetworkAvailable(appContext)) {
            return null;
        }

        long deltaTime = 0;

        // Reads the local record, whose second element is a timestamp checked against today and
        // whose first is the time added as deltaTime.
        if (result == null || result.isFresh()) {
            long[] lastResult = LocalDBReporter.getInstance().getLocalRecord(appContext, packageName);
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(lastResult[1]);
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTimeInMillis(System.currentTimeMillis());
            // local time only counts when recorded on the same day
            deltaTime = LocalDBReporter.isSameDay(lastCalendar, nowCalendar) ? lastResult[0] : 0;
        }

        // When local time is added, the previous answer is dropped, so requestTimeReport sends a
        // server timestamp of 0.
        if (deltaTime > 0) {
            result = null;
        }

        ReportResult resultNow = InternetReporter.requestTimeReport(appContext, result, user, device, gameInfo,
                packageName, deltaTime);

        // After a successful report the local record is cleared because its time has now been
        // sent, and the cache entry is removed; ReportTask re-adds the fresh answer.
        if (resultNow != null) {
            LocalDBReporter dbReporter = LocalDBReporter.getInstance();
            final LocalDBReporter.DatabaseHelper dbHelper = dbReporter.new DatabaseHelper(appContext);
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            try {
                LocalDBReporter.DatabaseHelper.clearRecord(readableDatabase, user, device, packageName);
            } finally {
                if (readableDatabase != null)
                    readableDatabase.close();
                dbHelper.close();
            }
            reportResults.remove(packageName);
        }

        return resultNow;

    }

    /**
     * Removing message 1 first keeps at most one periodic round pending; each call replaces the
     * previous schedule.
     */
    private void scheduleReport(String packageName, long delay) {
        workHandler.removeMessages(1);
        Message reportMsg = workHandler.obtainMessage(1);
        reportMsg.obj = packageName;
        workHandler.sendMessageDelayed(reportMsg, delay);
        Logger.a("MiAntiSDK", packageName + " report after " + delay);
    }

    /**
     * A last report is considered only while a periodic report is pending. It is skipped when the
     * session began less than 60 s ago and nearNotificationPoint is false. It is also skipped when no
     * server answer is cached.
     */
    @Override
    public final void stopReport() {
        Logger.b("MiAntiSDK", currentPackage + " stopReport");
        // With anti-addiction disabled nothing is cancelled and currentPackage is kept.
        if (MiAntiConstants.antiEnabled) {
            if (!TextUtils.isEmpty(currentPackage)) {
                // A pending message 1 means a session is being timed.
                if (workHandler.hasMessages(1)) {
                    ReportResult cachedReport = reportResults.get(currentPackage);
                    String msg;
                    if (cachedReport != null) {
                        long timeFromStart = SystemClock.elapsedRealtime() - lastStartTime;
                        // left time close to one of the 5/10/20 minute notification points
                        boolean nearNotificationPoint = Math.abs(cachedReport.getLeftMillis() - 300000L) <= 60000L
                                || Math.abs(cachedReport.getLeftMillis() - 600000L) <= 60000L
                                || Math.abs(cachedReport.getLeftMillis() - 1200000L) <= 60000L;
                        boolean shouldNotSendLast = timeFromStart < 60000L && !nearNotificationPoint;
                        if (shouldNotSendLast) {
                            reportResults.remove(currentPackage);
                            msg = "foreground time too short, do not send last";
                        } else {
                            Message lastReportMsg = workHandler.obtainMessage(2);
                            // arg1 0 makes LastReportTask's hasLimit false.
                            lastReportMsg.arg1 = 0;
                            lastReportMsg.obj = currentPackage;
                            lastReportMsg.sendToTarget();
                            msg = " send MESSAGE_LAST_REPORT";
                        }

                    } else {
                        reportResults.remove(currentPackage);
                        msg = "no success report, do not send last";
                    }
                    Logger.b("MiAntiSDK", msg);
                }
            }
            // handleMessage does not check currentPackage for message 2, so a queued last report
            // still runs after this is cleared.
            workHandler.removeMessages(1);
            mainHandler.removeMessages(3);
            currentPackage = null;
        }
    }

    /**
     * Starts that arrive within 200 ms of the last accepted one are ignored; with no user, or an
     * exempt user, nothing is scheduled. In debug mode the first round waits 30 s.
     */
    @Override
    public final void startReport(String packageName) {
        long currentTime = SystemClock.elapsedRealtime();
        if (lastStartTime != 0 && currentTime - lastStartTime < 200) {
            return;
        }
        lastStartTime = currentTime;

        UserInfo user = AntiCoreManager.getInstance().getUserInfo();
        if (user == null || user.isExempt()) {
            return;
        }

        currentPackage = packageName;
        Logger.b("MiAntiSDK", packageName + " startReport");
        scheduleReport(packageName, MiAntiSDK.isDebug() ? 30000L : 0);
    }

    /**
     * Keeps only the application context, so an Activity passed in is not retained, and starts the
     * worker thread before creating its handler.
     */
    public BaseAntiTimeReporter(Context context) {
        appContext = context.getApplicationContext();

        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), this);

        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (TextUtils.isEmpty(currentPackage)) {
                    return true;
                }

                // The scheduled package from obj is used, not necessarily the current one.
                executor.execute(new ReportTask((String) msg.obj));
                break;
            }
            case 2: {
                Logger.b("MiAntiSDK", msg.obj + " send last report");
                executor.execute(new LastReportTask((String) msg.obj,  msg.arg1 == 1));
                break;
            }
            case 3: {
                if (TextUtils.isEmpty(currentPackage)) {
                    return true;
                }

                if (AntiCoreManager.getInstance().getAntiListener() == null) {
                    // Thrown on the main thread when no listener has been registered.
                    throw new IllegalStateException("should call MiAntiSDK.init first");
                }
                ReportResult retResult = (ReportResult) msg.obj;
                // Notices for a package that is no longer current are dropped.
                if (TextUtils.equals(currentPackage, retResult.getPackageName())) {
                    AntiCoreManager.getInstance().getAntiListener().onStateChanged(retResult.getPackageName(),
                            MiAntiState.fromInt(msg.arg1), retResult);
                }
                break;
            }
        }
        return true;
    }

}
