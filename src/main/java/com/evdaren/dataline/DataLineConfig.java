/*
 * Holds process-wide static settings for an NSQ message bus, along with the one shared producer.
 * The dbs address feeds the producer built by initNSQProducer. The dbl address, topic and channel
 * are read by Receive to build a consumer through lookup. DistributeMessage fills both addresses
 * from the core's connection reply, then starts the producer and the consumer in that order.
 */
package com.evdaren.dataline;

import com.github.brainlag.nsq.NSQProducer;

/**
 * NSQ配置类(只维护生产者)
 */
public class DataLineConfig {

    private static String dbsIp;

    private static Integer dbsPort;

    private static String dblIp;

    private static Integer dblPort;

    private static String topic;

    private static String channel;

    /**
     * Null until initNSQProducer or setNsqProducer runs, and Publish reads it without a null
     * check.
     */
    private static NSQProducer nsqProducer ;


    /**
     * 初始化NSQProducer
     */
    public static void initNSQProducer(){
        nsqProducer = new NSQProducer().addAddress(getDbsIp(), getDbsPort()).start();
        System.out.println("|----Plugin----总线生产者创建成功！----|");
    }

    //getter
    public static NSQProducer getNsqProducer() {
        return nsqProducer;
    }

    //getter
    public static String getDbsIp() {
        return dbsIp;
    }

    //setter
    public static void setDbsIp(String dbsIp) {
        DataLineConfig.dbsIp = dbsIp;
    }

    //getter
    public static Integer getDbsPort() {
        return dbsPort;
    }

    //setter
    public static void setDbsPort(Integer dbsPort) {
        DataLineConfig.dbsPort = dbsPort;
    }

    //getter
    public static String getDblIp() {
        return dblIp;
    }

    //setter
    public static void setDblIp(String dblIp) {
        DataLineConfig.dblIp = dblIp;
    }

    //getter
    public static Integer getDblPort() {
        return dblPort;
    }

    //setter
    public static void setDblPort(Integer dblPort) {
        DataLineConfig.dblPort = dblPort;
    }

    //getter
    public static String getTopic() {
        return topic;
    }

    //setter
    public static void setTopic(String topic) {
        DataLineConfig.topic = topic;
    }

    //getter
    public static String getChannel() {
        return channel;
    }

    //setter
    public static void setChannel(String channel) {
        DataLineConfig.channel = channel;
    }

    //setter
    public static void setNsqProducer(NSQProducer nsqProducer) {
        DataLineConfig.nsqProducer = nsqProducer;
    }

}
