/*
 * Sends a log entry to Core only when a Core connection is known and the WebSocket reports OPEN;
 * otherwise the entry is silently dropped.
 */
package com.evdaren.log;

import com.evdaren.core.Core;
import com.evdaren.entity.DIFLog;
import com.evdaren.enums.LogDJ;
import com.evdaren.enums.LogLX;
import com.evdaren.register.Register;
import com.evdaren.transfor.MPProducer;

import java.util.Objects;

/**
 * 插件日志服务
 */
public class MPLog {
    /**
     * 日志录入
     * @param dj 日志等级
     * @param lx 日志类型
     * @param nr 日志内容
     */
    public static void log(LogDJ dj, LogLX lx,String nr) {
        String addr = Objects.nonNull(Register.getConnect()) ? Register.getConnect().getWsAddr() : null;
        if (Objects.nonNull(addr)&&"OPEN".equals(Register.getWebSocketStatus())){
            // Takes the part of the WebSocket address before the first colon, so "host:9000" gives
            // "host".
            String IP=addr.split(":")[0];
            DIFLog difLog=new DIFLog(IP, MPProducer.reg,dj,lx,nr);
            Core.transCore("日志录入",difLog);
        }

    }

}
