/*
 * Log record whose fields serialize under the uppercase JSON keys MC, DJ, LX, NR and IP. Lombok
 * generates its accessors, equals, hashCode and toString.
 */
package com.evdaren.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.evdaren.enums.LogDJ;
import com.evdaren.enums.LogLX;
import lombok.Data;

@Data
public class DIFLog {
    @JSONField(name = "MC")
    private String MC;  //model code模型代码
    @JSONField(name = "DJ")
    private LogDJ DJ;  //日志等级
    @JSONField(name = "LX")
    private LogLX LX; //日志类型
    @JSONField(name = "NR")
    private String NR; //日志内容
    @JSONField(name = "IP")
    private String IP; //数据来源IP
    public DIFLog() {
    }


    /**
     * Takes IP first, unlike the field order, so callers must pass arguments in this order.
     */
    public DIFLog(String IP,String MC, LogDJ DJ, LogLX LX, String NR) {
        this.IP = IP;
        this.MC = MC;
        this.DJ = DJ;
        this.LX = LX;
        this.NR = NR;

    }
}
