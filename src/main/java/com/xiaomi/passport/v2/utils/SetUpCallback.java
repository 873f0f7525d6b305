/*
 * A PhoneNumKeeper setup listener that only writes one log line, under the tag SetUpCallback, with
 * the controller's phoneNumKeeper and the setup result; it changes no state.
 */
package com.xiaomi.passport.v2.utils;

import android.util.Log;

import com.xiaomi.phonenum.PhoneNumKeeper;

public class SetUpCallback implements PhoneNumKeeper.SetupFinishedListener {
    private final ActivatorPhoneController controller;

    public SetUpCallback(ActivatorPhoneController controller) {
        this.controller = controller;
    }

    @Override
    public void onSetupFinished(PhoneNumKeeper.SetupResult result) {
        // Reads controller.phoneNumKeeper directly, so the controller given to the constructor
        // must not be null when setup finishes.
        Log.i("SetUpCallback", "phone number keeper " + controller.phoneNumKeeper + " set up: " + result);
    }
}
