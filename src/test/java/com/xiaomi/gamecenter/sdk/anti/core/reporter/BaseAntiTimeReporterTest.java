/*
 * Robolectric tests driving BaseAntiTimeReporter against TimeReportServer, with allowanceMillis
 * set by each test. Every test plays as a fresh user and package, with the curfew off. It
 * registers through MiAntiSDK.init a listener that keeps only its own package's states, and resets
 * the device, user and limit cache in AntiCoreManager. Progress is read from that list, from log
 * lines tagged MiAntiSDK and from the shared manager. await moves the main looper forward while
 * the reporter's threads run. The cases cover the time-left notice, the final report on stop,
 * used-up time for normal and visitor users, the curfew, offline countdown, and same-day local
 * time.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.anti.MiAntiState;
import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.AntiCoreManager;
import com.xiaomi.gamecenter.sdk.milink.TimeReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BaseAntiTimeReporterTest {
    /**
     * Static, so it keeps counting across test instances; each setUp takes the next number for
     * both the user and the package.
     */
    private static int nextUser = 100;

    /**
     * Filled only with states for this test's package, since reporters started by earlier tests
     * may still call the shared listener.
     */
    private final List<MiAntiState> heard = new ArrayList<MiAntiState>();
    private Context context;
    private String packageName;
    private UserInfo user;
    private BaseAntiTimeReporter reporter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // each test plays as its own user and package, so earlier tests' reporters don't interfere
        packageName = "com.example.game" + nextUser;
        user = new UserInfo(String.valueOf(nextUser++), "session", "open", false, false);
        // 0 switches the curfew rule off, as MiAntiConstants defines, so only the allowance
        // decides. pastTheCurfewCanNotPlay sets it to 1 instead.
        MiAntiConstants.curfewStartMillis = 0;
        // 1260000 ms is 21 minutes, the allowance that the first test expects to bring
        // STATE_20_MIN_LEFT.
        TimeReportServer.allowanceMillis = 1260000;
        MiAntiSDK.init(new GameInfo("app", false, true), false, (pkg, state, result) -> {
            if (pkg.equals(packageName)) {
                heard.add(state);
            }
        });
        // The device number "device" matches the row that sameDayLocalTimeIsSentAndCleared
        // inserts.
        AntiCoreManager.getInstance().setDeviceInfo(new DeviceInfo("", "", "", "device", "ua"));
        AntiCoreManager.getInstance().setUserInfo(user);
        // Clears a limit state left by an earlier test, because the singleton outlives each test
        // instance.
        AntiCoreManager.getInstance().setReportLimitCache(null);
        reporter = new BaseAntiTimeReporter(context);
    }

    /** Lets the reporter's threads work, moving the clock 1 s a step, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 steps of 5 ms real sleep plus one simulated second each: about 5 s of real
        // time and 1000 s of looper time before the final assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** How many of the reporter's log lines hold the text. */
    private static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiAntiSDK")) {
            // Counts log entries, not matches, so a line holding the text twice adds one.
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /** Starts reporting and waits until the first answer has scheduled the next report. */
    private void startAndAwaitFirstAnswer() throws InterruptedException {
        reporter.startReport(packageName);
        // The package is part of the text, so lines from other tests' reporters are not counted,
        // and the count must be exactly 2.
        await(() -> logged(packageName + " report after") == 2);
    }

    @Test
    public void startReportTellsTheListenerTheTimeLeft() throws InterruptedException {
        reporter.startReport(packageName);
        await(() -> heard.contains(MiAntiState.STATE_20_MIN_LEFT));
    }

    @Test
    public void stopReportSendsTheLastReport() throws InterruptedException {
        startAndAwaitFirstAnswer();
        reporter.stopReport();
        // Stopping must add a second "left mills" line, and the manager's user is null afterwards.
        await(() -> logged("left mills") == 2);
        assertNull(AntiCoreManager.getInstance().getUserInfo());
    }

    @Test
    public void usedUpTimeGivesTheLimitState() throws InterruptedException {
        // With no allowance, the very first answer already reports that no time is left.
        TimeReportServer.allowanceMillis = 0;
        reporter.startReport(packageName);
        await(() -> heard.contains(MiAntiState.STATE_NO_TIME_LEFT));
        // the cache is stored on the report's thread, just after the state is posted
        await(() -> AntiCoreManager.getInstance().getReportLimitCache() != null);
        assertEquals(MiAntiState.STATE_NO_TIME_LEFT.toInt(),
                AntiCoreManager.getInstance().getReportLimitCache().getLimitState());

        // A fresh visitor user, with a null session and open id, meets the same zero allowance
        // after one simulated second has passed.
        AntiCoreManager.getInstance().setUserInfo(new UserInfo(String.valueOf(nextUser++), null, null, true, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reporter.startReport(packageName);
        await(() -> heard.contains(MiAntiState.STATE_VISITOR_NO_TIME_LEFT));
    }

    @Test
    public void pastTheCurfewCanNotPlay() throws InterruptedException {
        // A curfew start of 1 ms with a full 90-minute allowance (5400000 ms), so the curfew alone
        // must bring STATE_CAN_NOT_PLAY.
        MiAntiConstants.curfewStartMillis = 1;
        TimeReportServer.allowanceMillis = 5400000;
        reporter.startReport(packageName);
        await(() -> heard.contains(MiAntiState.STATE_CAN_NOT_PLAY));
    }

    @Test
    public void offlineCountsDownFromTheLastAnswer() throws InterruptedException {
        // 5 ms above the 25-minute band, so only the countdown brings the 20-minute notice
        TimeReportServer.allowanceMillis = 1500005;
        startAndAwaitFirstAnswer();
        // Real time passes, and the countdown uses nanoTime: 1500005 − 50 = 1499955 ms, below the
        // 25-minute band.
        Thread.sleep(50);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, SystemUtils.isNetworkAvailable returns false, so the second
        // start has to count down from the last answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        reporter.startReport(packageName);
        await(() -> heard.contains(MiAntiState.STATE_20_MIN_LEFT));
    }

    @Test
    public void sameDayLocalTimeIsSentAndCleared() throws InterruptedException {
        // 1860000 ms is 31 minutes. Minus the 600000 ms (10 minutes) stored on the device, that
        // leaves 1260000 ms, the same 21 minutes that gives STATE_20_MIN_LEFT in the first test.
        TimeReportServer.allowanceMillis = 1860000;
        LocalDBReporter.DatabaseHelper helper = LocalDBReporter.getInstance().new DatabaseHelper(context);
        ContentValues row = new ContentValues();
        row.put(LocalDBReporter.DatabaseHelper.FUID, user.getFuid());
        row.put(LocalDBReporter.DatabaseHelper.DEVICE_NO, "device");
        row.put(LocalDBReporter.DatabaseHelper.PACKAGE_NAME, packageName);
        row.put(LocalDBReporter.DatabaseHelper.PLAY_TIME, 600000L);
        // Recorded at the current time, so the row counts as today's play time.
        row.put(LocalDBReporter.DatabaseHelper.RECORD_TIME, System.currentTimeMillis());
        helper.getWritableDatabase().insert(LocalDBReporter.DatabaseHelper.TABLE, null, row);
        helper.close();

        reporter.startReport(packageName);
        await(() -> heard.contains(MiAntiState.STATE_20_MIN_LEFT));
        // Element 0 is the summed play time, so 0 means this user's row for the package has been
        // deleted.
        assertEquals(0L, LocalDBReporter.getInstance().getLocalRecord(context, packageName)[0]);
    }
}
