/*
 * Lists the play-time notices sent to MiAntiListener. Each carries a fixed int code from 1 to 9,
 * so it can be stored as a number, as ReportLimitCache does, and turned back into a state by
 * fromInt.
 */
package com.xiaomi.gamecenter.sdk.anti;

public enum MiAntiState {
    STATE_20_MIN_LEFT(1),
    STATE_10_MIN_LEFT(2),
    STATE_5_MIN_LEFT(3),
    STATE_NO_TIME_LEFT(4),
    STATE_VISITOR_NO_TIME_LEFT(5),
    STATE_20_MIN_TO_10_PM(6),
    STATE_10_MIN_TO_10_PM(7),
    STATE_5_MIN_TO_10_PM(8),
    STATE_CAN_NOT_PLAY(9);

    private final int value;

    MiAntiState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Returns null for a value that names no state.
     */
    public static MiAntiState fromInt(int value) {
        // Scans all nine values in turn: 4 gives STATE_NO_TIME_LEFT, while 0 or 10 falls through
        // to null.
        for (MiAntiState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
