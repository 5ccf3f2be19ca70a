/*
 * Login payload serialized under the keys App, User, Pwd and IP, with accessors generated by
 * Lombok.
 */
package com.evdaren.entity;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class DIFLoginInfo {
    @JSONField(name = "App")
    private String App;
    @JSONField(name = "User")
    private String User;
    @JSONField(name = "Pwd")
    private String  Pwd;
    @JSONField(name = "IP")
    private String  IP;

    public DIFLoginInfo() {

    }

    public DIFLoginInfo(String app, String user, String pwd,String IP) {
        this.App = app;
        this.User = user;
        this.Pwd = pwd;
        this.IP = IP;
    }

    /**
     * Leaves User and Pwd null. By default, fastjson leaves null fields out when serializing.
     */
    public DIFLoginInfo(String app,String IP) {
        this.App = app;
        this.IP = IP;
    }

}
