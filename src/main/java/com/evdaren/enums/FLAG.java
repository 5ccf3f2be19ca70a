/*
 * Enumerates the request flags, one constant per kind of request.
 */
package com.evdaren.enums;

/**
 * 请求标识定义
 */
public enum FLAG {


    配置参数,

    单点验证,

    用户登录,

    用户退出,

    应用信息,

      界面布局查询,

    日志录入,

}
