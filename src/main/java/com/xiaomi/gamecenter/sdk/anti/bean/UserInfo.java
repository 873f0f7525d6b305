/*
 * The immutable signed-in user kept in AntiCoreManager: ids, session and the visitor and exempt
 * flags. In the tests, a visitor built with a null session and open id who has used up the time
 * gets STATE_VISITOR_NO_TIME_LEFT.
 */
package com.xiaomi.gamecenter.sdk.anti.bean;

public class UserInfo {

    /**
     * Held as a String, while ReportResult stores fuid as a long. It is also the user key of the
     * local play-record rows.
     */
    private final String fuid;

    private final String openSession;

    private final String openId;

    private final boolean visitor;

    private final boolean exempt;

    public UserInfo(String fuid, String openSession, String openId, boolean visitor, boolean exempt) {
        this.fuid = fuid;
        this.openSession = openSession;
        this.openId = openId;
        this.visitor = visitor;
        this.exempt = exempt;
    }

    public String getFuid() {
        return fuid;
    }

    public String getOpenSession() {
        return openSession;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isVisitor() {
        return visitor;
    }

    /** An exempt user's play time is not reported. */
    public boolean isExempt() {
        return exempt;
    }
}
