/*
 * Serializes a DIFMsg to JSON and publishes the bytes to the given NSQ topic through the shared
 * producer.
 */
package com.evdaren.dataline;

import com.alibaba.fastjson.JSONObject;
import com.github.brainlag.nsq.NSQProducer;
import com.github.brainlag.nsq.exceptions.NSQException;
import com.evdaren.entity.DIFMsg;

import java.util.concurrent.TimeoutException;

/**
 * 总线发布类
 */
public class Publish {



    /**
     * 发送数据
     * @param difMsg
     * @param topic
     * @return void
     *
     */
    public static void publishData( DIFMsg difMsg,String topic){

        // DataLineConfig.initNSQProducer must have run before this, or the producer is null here.
        NSQProducer producer = DataLineConfig.getNsqProducer();
        // Bus errors and timeouts are printed here and not rethrown, so the caller never sees
        // them, and the log line below runs either way.
        try {
            producer.produce(topic, JSONObject.toJSONString(difMsg).getBytes());
        } catch (NSQException e) {
            e.printStackTrace();
            System.err.println("|----Error----总线发生异常----|");
        } catch (TimeoutException e) {
            e.printStackTrace();
            System.err.println("|----Error----总线发送超时异常----|");
        }
        System.out.println("|----Plugin----总线数据发送:" + difMsg.toString() + "----|");
    }


}
