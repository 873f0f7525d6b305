/*
 * Keeps play time recorded on the device, in the play_record table of the SQLite file
 * mi_anti_local.db. Each row holds a fuid, device number, package, play time and record time.
 * getLocalRecord sums the play time for one package and takes its newest record time. clearRecord
 * deletes the rows for one user, device and package. isSameDay compares two Calendars by year and
 * day of year.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;

import java.util.Calendar;

/**
 * Play time recorded on the device, waiting to be sent with the next report.
 */
public class LocalDBReporter {

    private static final LocalDBReporter instance = new LocalDBReporter();

    public static LocalDBReporter getInstance() {
        return instance;
    }

    /**
     * Returns {play time recorded for the package, when it was last recorded}; {0, 0} when there
     * is none.
     */
    public long[] getLocalRecord(Context context, String packageName) {
        // A new helper for each call, closed in the outer finally so the database is released even
        // if the query throws.
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            // The package is bound as an argument, not built into the SQL. An aggregate query
            // always returns exactly one row, so moveToFirst succeeds even with no matches. SUM
            // and MAX are then NULL, and Android's SQLite cursor reads NULL as 0, giving {0, 0}.
            // Rows of every user and device for the package are added together.
            Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT SUM(" + DatabaseHelper.PLAY_TIME
                    + "), MAX(" + DatabaseHelper.RECORD_TIME + ") FROM " + DatabaseHelper.TABLE + " WHERE "
                    + DatabaseHelper.PACKAGE_NAME + " = ?", new String[]{packageName});
            try {
                cursor.moveToFirst();
                return new long[]{cursor.getLong(0), cursor.getLong(1)};
            } finally {
                // The inner finally closes the cursor before the outer one closes the helper.
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    /**
     * True only when both the year and the day of year match: 31 December and 1 January differ in
     * year, so they return false. The fields come from each Calendar's own time zone.
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A non-static inner class, so it is built through an instance, as the test does with
     * getInstance().new DatabaseHelper(context).
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public static final String TABLE = "play_record";

        public static final String FUID = "fuid";

        public static final String DEVICE_NO = "device_no";

        public static final String PACKAGE_NAME = "package_name";

        public static final String PLAY_TIME = "play_time";

        public static final String RECORD_TIME = "record_time";

        public DatabaseHelper(Context context) {
            // The file name and version 1 are fixed, and onCreate runs only when the database does
            // not exist yet.
            super(context, "mi_anti_local.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + FUID + " TEXT, " + DEVICE_NO + " TEXT, " + PACKAGE_NAME
                    + " TEXT, " + PLAY_TIME + " INTEGER, " + RECORD_TIME + " INTEGER)");
        }

        /**
         * Left empty: with the version fixed at 1, no upgrade is ever requested.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Removes the time recorded for this user, device and package.
         */
        public static void clearRecord(SQLiteDatabase db, UserInfo user, DeviceInfo device, String packageName) {
            // A null user or device is matched against the empty string instead of throwing. All
            // three columns must match, so rows of other users, devices or packages stay.
            db.delete(TABLE, FUID + " = ? AND " + DEVICE_NO + " = ? AND " + PACKAGE_NAME + " = ?",
                    new String[]{user == null ? "" : user.getFuid(), device == null ? "" : device.getDeviceNo(),
                            packageName});
        }
    }
}
