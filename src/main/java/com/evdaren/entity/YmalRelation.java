package com.evdaren.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * yaml文件对应的实体
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class YmalRelation {
    /**
     * core服务的yaml配置文件名
     */
    private String configName;
    /**
     * 注册的项目名
     */
    private String relationName;
}
