/*
 * Finds an IPv4 address of this machine through one static method with no shared state.
 */
package com.evdaren.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 插件工具类
 */
public class MPUtils {

    /**
     * 获取本机IP(优先取非回环的IPv4地址)
     */
    public static String getLocalIP() {
        try {
            // Takes the first IPv4 address of the first up, non-loopback interface in enumeration
            // order, so on a host with several interfaces the choice follows that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
            // The fallback is whatever the host name resolves to, which can be a loopback address.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            System.err.println("|----Error----获取本机IP失败----|");
            // Callers get null on any failure.
            return null;
        }
    }
}
