/*
 * Entry point of the plugin: register stores the project name statically, builds a Register and
 * blocks until it returns a Connect. Core's address comes either from the arguments or from the
 * DBS entry that HandleYmal reads. The callback passed to the constructor is kept statically, and
 * message forwards Core messages to it.
 */
package com.evdaren.transfor;

import com.alibaba.fastjson.JSON;
import com.evdaren.callback.ModelPluginCallBack;
import com.evdaren.connect.Connect;
import com.evdaren.core.Core;
import com.evdaren.entity.DBS;
import com.evdaren.entity.DIFMsg;
import com.evdaren.register.Register;
import com.evdaren.ymal.HandleYmal;

import java.util.Map;
import java.util.Objects;

/**
 * 插件核心操作入口类
 */
public class MPProducer {
    /**
     * 用户实现该接口，用于接收core的回调
     */
    private static ModelPluginCallBack callBack;
    /**
     * 注册器对象
     */
    private Register register;
    /**
     * 记录该项目的注册名，静态方法下有用
     */
    public static String reg;

    public MPProducer(){

    }
    public MPProducer(ModelPluginCallBack callBack) {
        // Static fields are written through this, so each new instance replaces the value for all
        // instances.
        this.callBack=callBack;
    }

    public Connect register(String reg, String topic, String channel){
        this.reg=reg;
        register =new Register();
        HandleYmal handleYmal=new HandleYmal();
            DBS dbs= handleYmal.getDBSAddress();
            return register.register(dbs.getIp(),dbs.getPort(),reg,topic,channel);

    }

    public Connect register(String ip, Integer port, String reg,String topic,String channel){
        this.reg=reg;
        register=new Register();
        return  register.register(ip,port,reg,topic,channel);
    }
    public static void message(String message){
        // Requires that an instance was first built with a callback.
        callBack.messageCallBack(message);
    }

    /**
     * 得到Core统一配置
     * @return Map<String,Object>配置map
     */
    public Map<String,Object> getCoreConfig(String flag, String data){
        DIFMsg difMsg  = Core.getCoreConfig(new DIFMsg(flag,data));
        if(Objects.nonNull(difMsg)){
            // Core's data is parsed as a JSON object; a null reply yields null rather than an
            // empty map.
            return JSON.parseObject(difMsg.getData().toString(),Map.class);
        }
        return null;
    }
}
