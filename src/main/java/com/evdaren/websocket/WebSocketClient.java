/*
 * WebSocket client for Core: each text message goes to DistributeMessage, and a close clears
 * Register's connect flag, which ends register's wait loop with a failed Connect.
 */
package com.evdaren.websocket;

import com.evdaren.distribute.DistributeMessage;
import com.evdaren.register.Register;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket客户端，用于监听组件服务接收的消息，通过
 * 识别不同的消息标识，进行不同的操作
 */
public class  WebSocketClient  extends  org.java_websocket.client.WebSocketClient {
    public WebSocketClient(String infoSocketUrl) throws Exception {
        // new URI rejects a malformed address, and register catches that and reports a connection
        // failure.
        super(new URI(infoSocketUrl));
    }

    @Override
    public void onOpen(ServerHandshake shake) {
        System.out.println("|----Plugin----Websocket Connect Success !----|");
    }
    @Override
    public void onMessage(String jsonStr) {
        DistributeMessage.distributeMessage(jsonStr);
    }
    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.err.println("|----Error----WebSocket-Closed----|");
        Register.setConnectFlag(false);
    }


    @Override
    public void onError(Exception ex) {
        System.out.println("|----Plugin----WebSocket has an Error----|");
    }

}
