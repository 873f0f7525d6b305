package com.xiaomi.gamecenter.sdk.milink;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game service's time-report service, in process. It counts each fuid's play
 * time today (the reported deltaTime, plus the time since the serverTimeStamp that a continuing
 * report echoes back) against the daily allowance, and answers 200 with the time left, or 6001
 * once it is used up (limitType 1 for a visitor, 2 otherwise).
 */
public class TimeReportServer {

    public static final String COMMAND = "migc.anti.addiction.timereport";

    /** The daily allowance in ms; a setting that a test may change. */
    public static volatile long allowanceMillis = 5400000L;

    private static final Map<String, Long> usedToday = new HashMap<String, Long>();

    static synchronized byte[] handle(byte[] request) throws InvalidProtocolBufferException {
        AntiAddiction.TimeReportReq req = AntiAddiction.TimeReportReq.parseFrom(request);
        long now = System.currentTimeMillis();
        String key = req.getFuid() + "@" + LocalDate.now();
        long used = usedToday.getOrDefault(key, 0L) + req.getDeltaTime();
        if (req.getServerTimeStamp() > 0) {
            used += Math.max(0, now - req.getServerTimeStamp());
        }
        usedToday.put(key, used);

        AntiAddiction.TimeReportRsp.Builder rsp = AntiAddiction.TimeReportRsp.newBuilder()
                .setServerTimeStamp(now)
                .setTotalMillis(allowanceMillis);
        if (used < allowanceMillis) {
            rsp.setRetCode(200).setLeftMillis(allowanceMillis - used);
        } else {
            rsp.setRetCode(6001).setLimitType(req.getVisitor() == 1 ? 1 : 2);
        }
        return rsp.build().toByteArray();
    }
}
