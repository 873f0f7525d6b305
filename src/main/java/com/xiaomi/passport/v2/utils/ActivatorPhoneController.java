/*
 * Creates a phone-number keeper from the given context and immediately starts its setup, handing
 * the setup callback this controller.
 */
package com.xiaomi.passport.v2.utils;

import android.content.Context;

import com.xiaomi.phonenum.PhoneNumKeeper;
import com.xiaomi.phonenum.PhoneNumKeeperFactory;

public class ActivatorPhoneController {
    protected PhoneNumKeeper phoneNumKeeper;

    public ActivatorPhoneController(Context context) {
        phoneNumKeeper = new PhoneNumKeeperFactory().createPhoneNumKeeper(context,
                "YOUR_APP_ID");
        // The keeper is assigned before setUp, so the callback can reach it through the
        // controller.
        phoneNumKeeper.setUp(new SetUpCallback(this));
    }
}
