/*
 * Subscribes to the configured topic and channel, finding NSQ nodes through the lookup address,
 * and forwards each message body as a string to MPProducer.
 */
package com.evdaren.dataline;

import com.alibaba.fastjson.JSON;
import com.github.brainlag.nsq.NSQConsumer;
import com.github.brainlag.nsq.lookup.DefaultNSQLookup;
import com.github.brainlag.nsq.lookup.NSQLookup;
import com.evdaren.transfor.MPProducer;

import java.util.Map;

/**
 * 总线接收类
 */
public class Receive {


    /**
     * Requires the dbl address, topic and channel to be set in DataLineConfig already.
     * DistributeMessage sets the address just before calling this.
     */
    public static void initReceiveData(){
        final NSQLookup lookup = new DefaultNSQLookup();
        lookup.addLookupAddress(DataLineConfig.getDblIp(), DataLineConfig.getDblPort());
        NSQConsumer consumer = new NSQConsumer(lookup, DataLineConfig.getTopic(), DataLineConfig.getChannel(), (message) -> {
            System.out.println("------------------" + new String(message.getMessage()) + "------------------");
            System.out.println("|----Plugin----总线数据接收:" + new String(message.getMessage()) + "----|");
            Map<String, Object> map = JSON.parseObject(new String(message.getMessage()), Map.class);
            MPProducer.message(new String(message.getMessage()));

            // Marks the message done only after MPProducer.message returns, so an exception thrown
            // earlier in this handler skips this call.
            message.finished();
        });
        consumer.start();
        System.out.println("|----Plugin----总线消费者创建成功！----|");
    }
}
