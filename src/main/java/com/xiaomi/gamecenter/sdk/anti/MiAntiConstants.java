package com.xiaomi.gamecenter.sdk.anti;

/**
 * Rules of play time. Times of day are milliseconds since midnight; a value of 0 or less turns
 * that rule off.
 */
public class MiAntiConstants {

    /** 22:00 */
    public static long curfewStartMillis = 79200000L;

    /** 08:00 */
    public static long curfewEndMillis = 28800000L;

    /** 90 minutes */
    public static long dailyLimitMillis = 5400000L;

    /** 180 minutes */
    public static long holidayLimitMillis = 10800000L;

    public static boolean antiEnabled = true;
}
