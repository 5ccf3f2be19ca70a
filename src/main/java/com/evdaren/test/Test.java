package com.evdaren.test;

import com.evdaren.connect.Connect;
import com.evdaren.transfor.MPCustumer;
import com.evdaren.transfor.MPProducer;

public class Test {
    public static void main(String[] args) {

        // Registers against the Core endpoint set by -Dcore.ip / -Dcore.port (default the one written),
        // then logs in through the returned Connect.
        Connect connect=
                new MPProducer(new MPCustumer()).register(System.getProperty("core.ip", "203.0.113.1"),
                        Integer.getInteger("core.port", 54000),"qbzlgl","qbzlgl","qbzlgl");

        connect.login("demo_user","<PASSWORD>","192.168.54.105");
    }
}
