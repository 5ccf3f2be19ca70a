package com.evdaren.callback;

/**
 * 插件回调接口
 */
public interface ModelPluginCallBack {

    /**
     * 消息回调
     * @param msg 回调消息
     */
    void messageCallBack(String msg);

}
