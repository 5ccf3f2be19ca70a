package com.evdaren.http;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.net.ConnectException;
import java.util.Map;

/**
 * 插件调用组件的http服务(组件核心服务接口)
 */
public class MPHttp {
    /**
     * 请求核心文件服务
     * @param ip
     * @param port
     * @param path
     * @param map
     * @return
     * @throws ConnectException
     */
    public static HttpResponse file(String ip, Integer port, String path, Map<String, Object> map)throws ConnectException {
        String url = "http://" + ip + ":" + port +"/"+path;
        return  HttpRequest.post(url).form(map).execute();
    }
    /**
     * 请求核心服务
     * @param ip
     * @param port
     * @param path
     * @param map
     * @return
     * @throws ConnectException
     */
    public static HttpResponse post(String ip, Integer port, String path, Map<String, Object> map) throws ConnectException {
        // Same URL rule and form body as file().
        String url = "http://" + ip + ":" + port +"/"+path;
        return  HttpRequest.post(url).form(map).execute();
    }

    /**
     * 以GET方式请求核心服务
     * @param ip
     * @param port
     * @param path
     * @param map
     * @return
     * @throws ConnectException
     */
    public static HttpResponse get(String ip, Integer port, String path, Map<String, Object> map) throws ConnectException {
        String url = "http://" + ip + ":" + port +"/"+path;
         // Same URL rule as above, but the request uses GET.
         return  HttpRequest.get(url).form(map).execute();
    }
}
