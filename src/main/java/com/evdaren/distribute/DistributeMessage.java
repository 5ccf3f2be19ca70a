/*
 * Routes each JSON text received over the WebSocket link. A reply carrying DbsAddr is the
 * connection answer: it configures and starts the bus producer and consumer, then stores the
 * connection in Register. Any other message is converted to a DIFMsg and handed to Core, which
 * ends the wait in Core.getCoreConfig.
 */
package com.evdaren.distribute;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdaren.connect.Connect;
import com.evdaren.core.Core;
import com.evdaren.dataline.DataLineConfig;
import com.evdaren.dataline.Receive;
import com.evdaren.entity.DIFMsg;
import com.evdaren.register.Register;

import java.util.Map;
import java.util.Objects;

/**
 * 消息分发类(目前分发Connect和Message消息)
 */
public class DistributeMessage {

    public static void distributeMessage(String jsonStr){
        // Parsed outside the try, so malformed JSON throws to the caller instead of being printed.
        Map<String, Object> map = JSONObject.parseObject(jsonStr, Map.class);
        try{
            if(Objects.nonNull(map.get("DbsAddr"))){
                Connect connect = JSONObject.parseObject(jsonStr, Connect.class);
                connect.setFlag(true);
                System.out.println("|----Plugin----组件注册核心成功！" + connect.toString() + "----|");
                try {
                    String[] dbsSplit = connect.getDbsAddr().split(":");
                    DataLineConfig.setDbsIp(dbsSplit[0]);
                    DataLineConfig.setDbsPort(Integer.valueOf(dbsSplit[1]));
                    DataLineConfig.initNSQProducer();
                    String[] dblSplit = connect.getDblAddr().split(":");
                    DataLineConfig.setDblIp(dblSplit[0]);
                    DataLineConfig.setDblPort(Integer.valueOf(dblSplit[1]));
                    Receive.initReceiveData();
                } finally {
                    // Stored last: it ends register()'s wait, so the bus is set up when register returns.
                    Register.setConnet(connect);
                }
            }else{
                System.out.println("|----Plugin----WebSocket接收数据:" + map.toString() + "----|");
                // Round-trips through JSON so the map's keys land on DIFMsg's named fields.
                DIFMsg difMsg = JSON.parseObject(JSON.toJSONString(map),DIFMsg.class);
                Core.setCoreMessage(difMsg);
            }
        }catch (Exception e){
            // Any failure, including one during bus setup, is only printed.
            e.printStackTrace();
        }
    }
}
