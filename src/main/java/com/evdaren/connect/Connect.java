package com.evdaren.connect;

import lombok.Data;

/**
 * 连接类
 */
@Data
public class Connect extends ConnectServiceImpl {

    /**
     * 数据服务地址
     */
    private String DbsAddr;

    /**
     * 应用id
     */
    private String ID;

    /**
     * 核心地址
     */
    private String WsAddr;

    /**
     * 核心地址
     */
    private String DblAddr;

    /**
     * 核心端口
     */
    private Integer WsPort;

    /**
     * 核心连接标志位
     */
    private Boolean flag;

    /**
     * 无参构造
     */
    public Connect() {
    }

    /**
     * 连接标志位
     * @param flag true-连接核心，false-不连接核心
     */
    public Connect(Boolean flag) {
        // Only flag is set here; every address, ID and port field stays null.
        this.flag = flag;
    }

    /**
     * 有参构造
     * @param dbsAddr    数据服务地址
     * @param ID         应用id
     * @param wsAddr     核心地址
     * @param wsPort     核心端口
     */
    public Connect(String dbsAddr, String ID, String wsAddr,String dblAddr, Integer wsPort) {
        // Argument order is dbsAddr, ID, wsAddr, dblAddr, wsPort, and the three address strings
        // are easy to swap; flag stays null.
        DbsAddr = dbsAddr;
        this.ID = ID;
        WsAddr = wsAddr;
        DblAddr = dblAddr;
        WsPort = wsPort;
    }

}
