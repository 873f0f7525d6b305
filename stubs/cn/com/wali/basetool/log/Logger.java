package cn.com.wali.basetool.log;

import android.util.Log;

/**
 * Replacement for the outside logging library: each level writes to android.util.Log.
 */
public class Logger {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }
}
