package com.evdaren.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * application.yml 中 dbs 配置的核心地址
 */
@AllArgsConstructor
@Data
public class DBS {
    private String ip;
    private Integer port;
}
