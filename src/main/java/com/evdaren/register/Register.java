package com.evdaren.register;

import com.evdaren.connect.Connect;
import com.evdaren.dataline.DataLineConfig;
import com.evdaren.logo.Logo;
import com.evdaren.transfor.MPProducer;
import com.evdaren.websocket.WebSocketClient;

/**
 * @Description 插件注册服务
 */
public class Register{
    /**
     * 与Core连接的websocket客户端
     */
    private static WebSocketClient webSocketClient = null;
    /**
     * 注册成功后Core返回的连接信息
     */
    private static volatile Connect connect=null;
    
    /**
     * -1 means Core has not yet sent its connection info. Each register() starts it at -1 and
     * polls until setConnet replaces it.
     */
    private static volatile Integer serverPort = -1;

    /**
     * WebSocketClient.onClose clears this flag, and register() reads it after the handshake to
     * decide success or failure.
     */
    private static volatile Boolean connectFlag =true;
    /**
     * 私有化注册操作，用于注册失败后的重连
     */
    private static String ip,reg,topic,channel;
    private static Integer port;

    /**
     * 组件注册中心，用于构建与服务端的socket连接
     * @param ip WebSocket连接的IP地址
     * @param port WebSocket连接的端口地址
     * @param reg 组件注册名称
     * @return
     */
    public synchronized Connect register(String ip, Integer port, String reg,String topic,String channel){
        // The arguments are kept in static fields so that getWebSocketClient can re-register with
        // the same values.
        this.ip=ip;
        this.port=port;
        this.reg=reg;
        this.topic=topic;
        this.channel=channel;

        Logo.printLogo();
        connectFlag=true;
        serverPort=-1;
        //初始化注册信息
        System.out.println("|-----------初始化服务注册信息--------------");

        System.out.println("|-Core-IP:"+ip+"--Core-Port:"+port);
        System.out.println("|-Core-reg:"+reg);
        System.out.println("|-------------------------------------------");
        DataLineConfig.setTopic(topic);
        DataLineConfig.setChannel(channel);
        try{
            webSocketClient = new WebSocketClient("ws://"+ip+":"+port+"/reg"+"?name="+reg);
        }catch (Exception e){
            System.err.println("|----Error----WebSocket连接失败，请检查服务端是否开启！----|");
            connectFlag=false;
            connect=new Connect(false);
            return connect;
        }
        webSocketClient.connect();

        // Spins without pausing until the client leaves NOT_YET_CONNECTED.
        while ( webSocketClient.getReadyState().toString().equals("NOT_YET_CONNECTED")){

        }


        // Waits in 50 ms steps until setConnet stores the port, or until onClose clears the flag.
        while (connectFlag && getServerPort()==-1){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(connectFlag){
            // Returns the Connect stored by setConnet.
            return getConnect();
        }else{
            // On failure, a Connect built with false is stored as the current connection and
            // returned.
            connect=new Connect(false);
            return connect;
        }

    }

    public static WebSocketClient getWebSocketClient(){
        // Any state other than OPEN triggers a full re-register through a new MPProducer. That
        // replaces the static webSocketClient before it is returned.
        if (!"OPEN".equals(webSocketClient.getReadyState().toString())){
            System.out.println("|----Plugin----WebSocket重连-------------");
            new MPProducer().register(ip,port,reg,topic,channel);        }
            return webSocketClient;
    }

    public static String getWebSocketStatus(){
        return webSocketClient.getReadyState().toString();
    }

    /**
     * 注册成功后的connect赋值
     * @param connet
     */
    public static void setConnet(Connect connet){
        // Stored before the port, whose setting ends the wait loop in register().
        connect=connet;
        setServerPort(connet.getWsPort());
    }

    public static void setConnectFlag(Boolean connectFlag) {
        Register.connectFlag = connectFlag;
    }

    public static Boolean getConnectFlag() {
        return connectFlag;
    }

    public static Connect getConnect(){
        return  connect;
    }

    public static Integer getServerPort() {
        return serverPort;
    }

    public static void setServerPort(Integer serverPort) {
        Register.serverPort = serverPort;
    }
}
