/*
 * Builds one time-report request from the previous server timestamp, the locally added time, and
 * user, device and game details, then sends it as a Milink request. A non-null response becomes a
 * fresh ReportResult holding the server's code, limit type, remaining and total time and
 * timestamps; with no user, or no response, the result is null.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.AntiCoreManager;
import com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction;
import com.xiaomi.gamecenter.sdk.milink.MilinkBaseRequest;
import com.xiaomi.gamecenter.sdk.utils.ChannelUtils;

public class InternetReporter {

    /**
     * Milink request for the time-report command; parseResponse decodes the reply and copies its
     * code into retCode.
     */
    static class MilinkReportRequest extends MilinkBaseRequest {

        public MilinkReportRequest(Context context, GeneratedMessage reqMessage) {
            super(context, "migc.anti.addiction.timereport", null);
            requestMessage = reqMessage;
        }

        @Override
        public final GeneratedMessage parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
            AntiAddiction.TimeReportRsp response = AntiAddiction.TimeReportRsp.parseFrom(bytes);
            if (response != null) {
                retCode = response.getRetCode();
            }
            return response;
        }
    }

    public static ReportResult requestTimeReport(Context context, ReportResult reportResult,
            UserInfo user, DeviceInfo device, GameInfo gameInfo, String packageName, long deltaTime) {
        AntiAddiction.TimeReportReq.Builder builder = AntiAddiction.TimeReportReq.newBuilder();

        // uid stays 0 when fuid is not a number.
        long uid = 0;
        long startTimeStamp = 0;
        if (reportResult != null) {
            startTimeStamp = reportResult.getServerTimeStamp();
        }
        // 0 when there is no previous answer, which submitReport forces whenever local time is
        // added.
        builder.setServerTimeStamp(startTimeStamp);
        builder.setDeltaTime(deltaTime);
        builder.setPackageName(packageName);

        // nothing is reported without a user
        if (user == null) {
            return null;
        }

        // A non-numeric fuid throws at parsing, so fuid, session, openId and visitor flag are then
        // all left unset.
        try {
            uid = Long.parseLong(user.getFuid());
            builder.setFuid(uid);
            if (!TextUtils.isEmpty(user.getOpenSession())) {
                builder.setOpenSession(user.getOpenSession());
            }
            if (!TextUtils.isEmpty(user.getOpenId())) {
                builder.setOpenId(user.getOpenId());
            }
            builder.setVisitor(user.isVisitor() ? 1 : 0);
        } catch (NumberFormatException e) {

        }

        if (device != null) {
            if (!TextUtils.isEmpty(device.getImei())) {
                builder.setImei(device.getImei());
            }
            if (!TextUtils.isEmpty(device.getImsi())) {
                builder.setImsi(device.getImsi());
            }
            if (!TextUtils.isEmpty(device.getOaid())) {
                builder.setOaid(device.getOaid());
            }
            builder.setDeviceNo(device.getDeviceNo());
            builder.setUa(device.getUa());
        }

        if (gameInfo != null) {
            if (!TextUtils.isEmpty(gameInfo.getDevAppId())) {
                builder.setDevAppId(gameInfo.getDevAppId());
            }
            builder.setIsForceRealName(gameInfo.isForceRealName());
            String channel = ChannelUtils.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                builder.setChannel(channel);
            }
            builder.setIsSingleSdk(gameInfo.isSingleSdk());
        }

        builder.setSdkVersion(AntiCoreManager.getInstance().getSdkVersion());
        builder.setClientTimeStamp(System.currentTimeMillis());

        AntiAddiction.TimeReportRsp response = (AntiAddiction.TimeReportRsp) new MilinkReportRequest(context,
                builder.build()).send();

        // A null response gives null, which ReportTask treats as a failed round.
        if (response == null) {
            Logger.d("MiAntiSDK", "internet report return null");
            return null;
        }

        Logger.b("MiAntiSDK", "left mills " + response.getLeftMillis());

        reportResult = new ReportResult(packageName);
        reportResult.setFuid(uid);
        reportResult.markFresh();
        reportResult.setRetCode(response.getRetCode());
        reportResult.setLimitType(response.getLimitType());
        // A monotonic clock in ms, matching the clock ReportTask uses to age this answer.
        reportResult.setLocalTimeMillis(System.nanoTime() / 1000000);
        reportResult.setLeftMillis(response.getLeftMillis());
        reportResult.setServerTimeStamp(response.getServerTimeStamp());
        reportResult.setTotalMillis(response.getTotalMillis());
        // Derived value: a total of 5400000 with 1800000 left gives 3600000 used.
        reportResult.setUsedMillis(response.getTotalMillis() - reportResult.getLeftMillis());

        return reportResult;
    }
}
