package com.evdaren.enums;

/**
 * 日志等级
 */
public enum LogDJ {
    /**
     * 调试
     */
    调试,
    /**
     * 消息
     */
    消息,
    /**
     * 警告
     */
    警告,
    /**
     * 错误
     */
    错误
}
