/*
 * Lombok-generated accessors hold a plugin reply's status code and payload.
 */
package com.evdaren.entity;

import lombok.Data;

/**
 * 插件系统统一返回格式，code 200-成功，201-失败
 */
@Data
public class DifMsgResult {
    private Integer code;
    private Object data;
}
