package com.xiaomi.phonenum;

import android.content.Context;

/**
 * Stand-in for the phone-number SDK's factory (see PhoneNumKeeper).
 */
public class PhoneNumKeeperFactory {

    public PhoneNumKeeper createPhoneNumKeeper(Context context, String appId) {
        return new PhoneNumKeeper(context);
    }
}
