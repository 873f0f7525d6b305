package com.xiaomi.phonenum;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the SDK that reads the SIM's phone number, a device service that is not rebuilt
 * here. setUp works out its outcome from the SIM state that TelephonyManager reports.
 */
public class PhoneNumKeeper {

    public enum SetupResult {
        OK, NO_SIM, SIM_NOT_READY
    }

    public interface SetupFinishedListener {
        void onSetupFinished(SetupResult result);
    }

    private final Context context;

    PhoneNumKeeper(Context context) {
        this.context = context;
    }

    public void setUp(SetupFinishedListener listener) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = manager == null ? TelephonyManager.SIM_STATE_ABSENT : manager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            listener.onSetupFinished(SetupResult.OK);
        } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            listener.onSetupFinished(SetupResult.NO_SIM);
        } else {
            listener.onSetupFinished(SetupResult.SIM_NOT_READY);
        }
    }
}
