/*
 * Checks that constructing ActivatorPhoneController passes the phone-number setup outcome on to
 * its callback. It sets the SIM state on the shadowed TelephonyManager, then reads the outcome
 * back from the log.
 */
package com.xiaomi.passport.v2.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivatorPhoneControllerTest {

	/**
	 * Returns the last space-separated word of the newest "SetUpCallback" log message, so "setup
	 * done OK" gives "OK"; with nothing logged under that tag, get(-1) throws.
	 */
	private static String setUpOutcome() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SetUpCallback");
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	@Test
	public void setUpOutcomeReachesTheCallback() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		new ActivatorPhoneController(context);
		assertEquals("OK", setUpOutcome());

		// Only the newest log entry is read, so this second construction's message is the one
		// checked.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		new ActivatorPhoneController(context);
		assertEquals("NO_SIM", setUpOutcome());
	}
}
