package com.evdaren.connect;

import com.evdaren.entity.DifMsgResult;
import com.evdaren.entity.WebRelation;
import com.evdaren.entity.YmalRelation;
import com.evdaren.enums.FLAG;

import java.util.Map;

/**
 * 连接层接口
 */
public interface ConnectService {

    /**
     * 向核心发送查询请求
     * @param flag  消息标识，GET类型标识
     * @param data  请求体
     * @return 结果返回
     */
    Map<String,Object> getCoreConfig(FLAG flag, String data);

    /**
     * 用户登录
     * @param username       用户名
     * @param password       密码
     * @param IP             登录IP
     */
    DifMsgResult login(String username, String password, String IP);

    /**
     * 核对单点登录
     * @param token    token
     */
    DifMsgResult vertifyLogin(String token);

    /**
     * 退出登录
     * @param token    token
     */
    DifMsgResult exitLogin(String token);

    /**
     * 根据用户名获取用户界面布局配置
     * @param userId   用户名
     * @param appId    应用ID
     */
    Object getLayoutConfig(String userId, String appId);

    /**
     * 写出插件配置文件
     * @return 写入是否成功
     */
    Boolean autoSetYmal();

    /**
     * 写出插件配置文件
     * @param ymalRelations 配置项关系结构类
     * @return 写入是否成功
     */
    Boolean autoSetYmal(YmalRelation... ymalRelations);

    /**
     * 写出插件配置文件
     *
     * 注意事项：
     * 1. 若web端使用了 servlet 拦截器（Java）或 axios 拦截器（Js框架）
     *  需设置拦截器的地址
     * 2. 若web端无或未设置地址时，不设置该参数
     * @param webRelation   web页面关系结构类
     * @param ymalRelations 配置项关系结构类
     * @return 写入是否成功
     */
    Boolean autoSetYmal(WebRelation webRelation, YmalRelation... ymalRelations);

    /**
     * 数据下发
     * @param flag  更新或删除标识
     * @param data  数据下发内容
     * @param topic 数据下发主题
     */
    void produce(String flag,Object data, String topic);
}
