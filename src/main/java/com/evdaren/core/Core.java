package com.evdaren.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdaren.entity.DIFMsg;
import com.evdaren.register.Register;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a blocking request and reply with the core over the WebSocket client. Replies arrive
 * through setCoreMessage.
 */
public class Core {

    private static volatile boolean coreMessageFlag = true;

    private static volatile DIFMsg coreMessage = null;

    /**
     * 同步获取核心数据
     */
    public synchronized static DIFMsg getCoreConfig(DIFMsg difMsg){
        try{
            // A reply that came after its request timed out must not end this wait.
            coreMessageFlag = true;
            Register.getWebSocketClient().send(JSONObject.toJSONString(difMsg));
            System.out.println("|----Plugin----发送至核心消息:" + JSONObject.toJSONString(difMsg) + "----|");
            int times = 0;
            // Polls every 100 ms. After 300 polls (about 30 s) it stores an error reply, which
            // ends the loop. An interrupt ends the wait with null and keeps the thread interrupted.
            while (coreMessageFlag) {
                try {
                    if(times >= 300) {
                        DIFMsg dif = new DIFMsg();
                        Map<String,String> map = new HashMap<>();
                        map.put("Error","无法接收核心回调消息");
                        dif.setData(JSON.toJSONString(map));
                        System.err.println("|----Error----无法接收核心回调消息----|");
                        setCoreMessage(dif);
                    }
                    Thread.sleep(100);
                    times ++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            //重新设置标志位为true，用于发送下个消息进行等待或接收
            coreMessageFlag = true;
            // The same static reply is returned to every caller, so it holds whatever was set
            // last.
            return coreMessage;
        }catch (Exception e){
            e.printStackTrace();
            System.err.println("|----Error----无法连接至核心服务----|");
            // Null means sending failed or the wait was interrupted, not that the wait timed out.
            return null;
        }
    }

    /**
     * 设置核心回调消息
     * @param coreMessage
     */
    public static void setCoreMessage(DIFMsg coreMessage){
        Core.coreMessage = coreMessage;
        coreMessageFlag = false;
    }

    /**
     * 发送数据至Core核心端
     * @param flag
     * @param data
     * @return
     */
    public static DIFMsg transCore(String flag,Object data){
        // The data becomes a JSON string first, so Data goes out as an escaped string rather than
        // a nested object.
        return getCoreConfig(new DIFMsg(flag,JSONObject.toJSONString(data)));
    }

}
