/*
 * Message envelope exchanged with the core over WebSocket and on the bus. The JSONField names fix
 * the JSON keys, and Lombok generates the accessors and the toString used in log lines.
 */
package com.evdaren.entity;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class DIFMsg
{
    @JSONField(name = "MsgID")
    private String MsgID; //唯一标识符,可利用一些现成工具生成,如GUID,UUID等
    @JSONField(name = "MsgType")
    private String MsgType; //消息类型
    @JSONField(name = "ReqID")
    private String ReqID; //源设备ID号
    @JSONField(name = "RespID")
    private String RespID; //目的设备ID号
    @JSONField(name = "SendID")
    private String SendID; //发送方ID
    @JSONField(name = "RecvID")
    private String RecvID; //接收方ID
    @JSONField(name = "TransID")
    private String TransID; //被发送方ID
    @JSONField(name = "Flag")
    private String Flag; //接口标识
    @JSONField(name = "Error")
    private String Error; //错误消息
    @JSONField(name = "Func")
    private String Func;
    /**
     * Core.transCore stores an already serialized JSON string here, so that payload appears as a
     * string value inside the outer JSON.
     */
    @JSONField(name = "Data")
    private Object Data; //公共区数据


    public DIFMsg() {
    }

    /**
     * Leaves the ID and routing fields null.
     */
    public DIFMsg(String flag,Object data){
        Flag = flag;
        Data = data;
    }

    public DIFMsg(String sendID,String recvID,String flag,Object data){
        SendID = sendID;
        RecvID = recvID;
        Flag = flag;
        Data = data;
    }

}
