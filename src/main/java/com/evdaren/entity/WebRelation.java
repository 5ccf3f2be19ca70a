/*
 * Pairs a file path with an array of config strings. With no JSONField annotations, fastjson uses
 * the bean property names.
 */
package com.evdaren.entity;

import lombok.Data;

@Data
public class WebRelation {
    private String filePath;
    private String[] config;

    public WebRelation() {
    }

    public WebRelation(String filePath, String[] config) {
        this.filePath = filePath;
        this.config = config;
    }

    public WebRelation(String filePath) {
        this.filePath = filePath;
    }

}
