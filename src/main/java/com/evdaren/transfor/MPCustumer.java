/*
 * Implements the Core callback by printing each received message between dashed separator lines to
 * standard output.
 */
package com.evdaren.transfor;

import com.evdaren.callback.ModelPluginCallBack;

public class MPCustumer implements ModelPluginCallBack {

    @Override
    public void messageCallBack(String message) {
        System.out.println("-----------------------------------------");
        System.out.println("接收回调");
        System.out.println(message);
        System.out.println("-----------------------------------------");
    }
}
