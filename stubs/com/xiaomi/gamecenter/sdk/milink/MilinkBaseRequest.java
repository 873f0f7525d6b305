package com.xiaomi.gamecenter.sdk.milink;

import android.content.Context;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Stand-in for the long-connection channel to the game service's servers, which is not rebuilt
 * here. send() hands the request's bytes for its command to an in-process stand-in of that
 * server's service (TimeReportServer) and parses its answer.
 */
public abstract class MilinkBaseRequest {

    protected GeneratedMessage requestMessage;

    protected int retCode;

    private final String command;

    public MilinkBaseRequest(Context context, String command, Object extra) {
        this.command = command;
    }

    public abstract GeneratedMessage parseResponse(byte[] bytes) throws InvalidProtocolBufferException;

    /**
     * Returns the parsed answer, or null when the command has no service or the answer can't be
     * read.
     */
    public GeneratedMessage send() {
        try {
            byte[] answer = TimeReportServer.COMMAND.equals(command)
                    ? TimeReportServer.handle(requestMessage.toByteArray()) : null;
            return answer == null ? null : parseResponse(answer);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }
}
