/*
 * Sends requests to the core service by wrapping a label and a JSON body in a DIFMsg and passing
 * it to Core.getCoreConfig, and logs each call through MPLog. Replies to every request except
 * getCoreConfig are turned into a DifMsgResult by ConvertLogin. The autoSetYmal variants write
 * plugin configuration through HandleYmal only while Register.getConnectFlag() is true. produce
 * hands data to Publish.
 */
package com.evdaren.connect;

import com.alibaba.fastjson.JSON;
import com.evdaren.core.Core;
import com.evdaren.dataline.DataLineConfig;
import com.evdaren.dataline.Publish;
import com.evdaren.entity.DIFLoginInfo;
import com.evdaren.entity.DIFMsg;
import com.evdaren.entity.DifMsgResult;
import com.evdaren.entity.WebRelation;
import com.evdaren.entity.YmalRelation;
import com.evdaren.enums.FLAG;
import com.evdaren.enums.LogDJ;
import com.evdaren.enums.LogLX;
import com.evdaren.log.MPLog;
import com.evdaren.register.Register;
import com.evdaren.tools.ConvertLogin;
import com.evdaren.transfor.MPProducer;
import com.evdaren.ymal.HandleYmal;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 连接类
 */
public class ConnectServiceImpl implements ConnectService {

    @Override
    public Map<String,Object> getCoreConfig(FLAG flag, String data) {
        DIFMsg difMsg = Core.getCoreConfig(new DIFMsg(flag.toString(), data));
        // A null reply from the core yields null and skips the log entry. Otherwise the reply data
        // is parsed from its string form into a Map.
        if (Objects.nonNull(difMsg)) {
            MPLog.log(LogDJ.消息,LogLX.配置读取,"读取核心 "+data+" 配置");
            return JSON.parseObject(difMsg.getData().toString(), Map.class);
        }
        return null;
    }

    @Override
    public DifMsgResult login(String username, String password, String IP) {
        // Each login-related request carries the static MPProducer.reg value as the first
        // DIFLoginInfo argument.
        DIFLoginInfo difL = new DIFLoginInfo(MPProducer.reg, username, password, IP);
        DIFMsg difMsg = Core.getCoreConfig(new DIFMsg("用户登录", JSON.toJSONString(difL)));
        // The log entry is written after the core call, whatever its reply.
        MPLog.log(LogDJ.消息,LogLX.单点登录,username + " 登录");
        return ConvertLogin.convert(difMsg);
    }

    @Override
    public DifMsgResult vertifyLogin(String IP) {
        DIFLoginInfo difL = new DIFLoginInfo(MPProducer.reg, IP);
        DIFMsg difMsg = Core.getCoreConfig(new DIFMsg("单点验证", JSON.toJSONString(difL)));
        MPLog.log(LogDJ.消息,LogLX.单点验证," 单点验证");
        return ConvertLogin.convert(difMsg);
    }

    @Override
    public DifMsgResult exitLogin(String IP) {
        DIFLoginInfo difL = new DIFLoginInfo(MPProducer.reg, IP);
        DIFMsg difMsg = Core.getCoreConfig(new DIFMsg("用户退出", JSON.toJSONString(difL)));
        MPLog.log(LogDJ.消息,LogLX.用户退出," 用户退出");
        return ConvertLogin.convert(difMsg);
    }

    @Override
    public DifMsgResult getLayoutConfig(String username, String app) {
        Map<String,Object> map = new HashMap<>();
        map.put("User",username);
        map.put("App",app);
        DIFMsg difMsg = Core.getCoreConfig(new DIFMsg("界面布局查询", JSON.toJSONString(map)));
        MPLog.log(LogDJ.消息,LogLX.布局查询,username + " 登录");
        return ConvertLogin.convert(difMsg);
    }

    @Override
    public Boolean autoSetYmal() {
        // The connection flag is checked on every call. When it is false, nothing is written and
        // false is returned.
        if (Register.getConnectFlag()) {
            HandleYmal handleYmal = new HandleYmal();
            return handleYmal.writeYmal();
        }
        System.err.println("|----Error----无法连接核心服务，已使用本地默认配置----|");
        return false;
    }

    @Override
    public Boolean autoSetYmal(YmalRelation... ymalRelations) {
        HandleYmal handleYmal = new HandleYmal();
        if (Register.getConnectFlag()) {
            return handleYmal.writeYmal(null,ymalRelations);
        }
        System.err.println("|----Error----无法连接核心服务，已使用本地默认配置----|");
        return false;
    }

    @Override
    public Boolean autoSetYmal(WebRelation webRelation, YmalRelation... ymalRelations) {
        HandleYmal handleYmal = new HandleYmal();

        if (Register.getConnectFlag()) {
            return handleYmal.writeYmal(webRelation,ymalRelations);
        }
        // When disconnected, this variant still passes the web relation to handleWebAddress before
        // returning false, unlike the other two variants.
        handleYmal.handleWebAddress(webRelation);
        System.err.println("|----Error----无法连接核心服务，已使用本地默认配置----|");
        return false;
    }

    @Override
    public void produce(String flag, Object data,String topic) {
        // The message takes DataLineConfig's topic plus the given topic, flag and data. The same
        // topic is also passed to publishData.
        DIFMsg difMsg = new DIFMsg(DataLineConfig.getTopic(), topic, flag, data);
        Publish.publishData(difMsg, topic);
    }

}
