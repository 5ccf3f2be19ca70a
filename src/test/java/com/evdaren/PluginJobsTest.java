/*
 * Runs the plugin's register, config, login, log, reconnect and bus calls in a fixed order against
 * CoreStub and its NSQ server. The registration made in order 2 lives in static state (Register,
 * DataLineConfig) and in the shared connect field, so every later test depends on it. Messages the
 * plugin consumes from the bus reach the callback given to MPProducer and pile up in received.
 * Order 12 stops the Core, so it has to run last.
 */
package com.evdaren;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdaren.connect.Connect;
import com.evdaren.dataline.DataLineConfig;
import com.evdaren.distribute.DistributeMessage;
import com.evdaren.entity.DifMsgResult;
import com.evdaren.enums.FLAG;
import com.evdaren.enums.LogDJ;
import com.evdaren.enums.LogLX;
import com.evdaren.log.MPLog;
import com.evdaren.register.Register;
import com.evdaren.transfor.MPProducer;
import com.evdaren.websocket.WebSocketClient;
import com.github.brainlag.nsq.NSQProducer;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 1 to 8 and 12 to 14, run as a caller runs them against the Core and NSQ stand-ins. The library keeps
 * its state in statics, so the tests share one registration and run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginJobsTest extends WithStandIns {

    /**
     * REG fills all three name arguments of register, and the tests later expect it as the bus
     * topic and as SendID and RecvID.
     */
    static final String REG = "qbzlgl";
    static final String IP = "10.1.2.3";
    /**
     * Every bus message the plugin hands to its callback lands here; tests clear it before
     * producing and poll it with a timeout.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Set in order 2 and reused by every later test.
     */
    static Connect connect;

    @Test
    @Order(1)
    void registerFailsWhenCoreIsNotRunning() throws Exception {
        // Nothing listens on freePort, so the connection is refused and register returns a Connect
        // whose flag is false instead of throwing.
        Connect failed = new MPProducer(received::add).register("127.0.0.1", freePort(), REG, REG, REG);
        assertFalse(failed.getFlag());
        assertNull(failed.getWsAddr());

        // an address that answers HTTP but is no Core: the handshake fails and register must not wait forever
        HttpServer notCore = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notCore.start();
        // assertTimeoutPreemptively runs the lambda on another thread and aborts it at 10 seconds,
        // so a hang fails this test instead of blocking the whole suite.
        Connect refused = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new MPProducer(received::add).register("127.0.0.1", notCore.getAddress().getPort(), REG, REG, REG));
        notCore.stop(0);
        assertFalse(refused.getFlag());
    }

    @Test
    @Order(2)
    void registerAtAnAddress() throws Exception {
        // The Connect carries the Core's reply: the NSQ TCP address as DbsAddr, the lookup HTTP
        // address as DblAddr, an ID, and a WebSocket address built from the Core host and WsPort;
        // DataLineConfig gets the producer, the lookup address and the topic.
        connect = new MPProducer(received::add).register("127.0.0.1", core.getPort(), REG, REG, REG);
        assertTrue(connect.getFlag());
        assertEquals(core.nsq.tcpAddress(), connect.getDbsAddr());
        assertEquals(core.nsq.httpAddress(), connect.getDblAddr());
        assertNotNull(connect.getID());
        assertEquals("127.0.0.1:" + connect.getWsPort(), connect.getWsAddr());
        assertNotNull(DataLineConfig.getNsqProducer());
        // The lookup address is stored split into ip and port, so joining them must give back the
        // HTTP address.
        assertEquals(core.nsq.httpAddress(), DataLineConfig.getDblIp() + ":" + DataLineConfig.getDblPort());
        assertEquals(REG, DataLineConfig.getTopic());
    }

    @Test
    @Order(3)
    void registerWithTheCoreNamedInApplicationYml() throws Exception {
        // register without ip and port reads the Core address from the dbs section of
        // application.yml in the working directory, written here with the keys IP and Port.
        try (FileWriter yml = new FileWriter("application.yml")) {
            yml.write("dbs:\n  IP: 127.0.0.1\n  Port: " + core.getPort() + "\n");
        }
        Connect again = new MPProducer(received::add).register(REG, REG, REG);
        assertTrue(again.getFlag());
        // CoreStub keeps one WsPort and ID per name, so registering REG again must give back the
        // same values.
        assertEquals(connect.getWsPort(), again.getWsPort());
        assertEquals(connect.getID(), again.getID());
    }

    @Test
    @Order(4)
    void readACoreConfig() {
        int logs = core.logs.size();
        // a reply that came after its request had timed out must not answer the next request
        DistributeMessage.distributeMessage("{\"Flag\":\"配置参数\",\"Data\":\"{}\"}");
        Map<String, Object> mysql = connect.getCoreConfig(FLAG.配置参数, "mysql");
        assertEquals("qbzlgl", mysql.get("username"));
        // A fresh MPProducer with no callback reaches the same Core through the static
        // registration and gets an equal map through the String-flag overload.
        assertEquals(mysql, new MPProducer().getCoreConfig("配置参数", "mysql"));
        // The first log after the count taken above shows that getCoreConfig also logs the read to
        // the Core.
        assertEquals("读取核心 mysql 配置", core.logs.get(logs).getString("NR"));
    }

    @Test
    @Order(5)
    void logIn() {
        // The login data is the JSON text of the Core's session object with User and IP, hence the
        // parse.
        DifMsgResult ok = connect.login("demo_user", "<PASSWORD>", IP);
        assertEquals(200, ok.getCode());
        assertEquals("demo_user", JSON.parseObject(ok.getData().toString()).getString("User"));
        // A wrong password gives code 201 with the Core's error text as data.
        DifMsgResult wrong = connect.login("demo_user", "wrong", IP);
        assertEquals(201, wrong.getCode());
        assertEquals("用户名或密码错误", wrong.getData());
    }

    @Test
    @Order(6)
    void verifyAndEndSingleSignOn() {
        // Sign-on is keyed by login IP: the IP from logIn verifies and another IP does not, and
        // after exitLogin the same IP no longer verifies.
        assertEquals(200, connect.vertifyLogin(IP).getCode());
        assertEquals(201, connect.vertifyLogin("10.9.9.9").getCode());
        assertEquals(200, connect.exitLogin(IP).getCode());
        assertEquals(201, connect.vertifyLogin(IP).getCode());
    }

    @Test
    @Order(7)
    void layoutQuery() {
        // Layouts are looked up per user and app name, and a user with none gets 201.
        DifMsgResult layout = connect.getLayoutConfig("demo_user", REG);
        assertEquals(200, layout.getCode());
        assertEquals("dark", JSON.parseObject(layout.getData().toString()).getString("theme"));
        assertEquals(201, connect.getLayoutConfig("nobody", REG).getCode());
    }

    @Test
    @Order(8)
    void logToTheCore() {
        int logs = core.logs.size();
        MPLog.log(LogDJ.警告, LogLX.组件注册, "插件日志");
        JSONObject log = core.logs.get(logs);
        assertEquals(REG, log.getString("MC"));
        assertEquals("127.0.0.1", log.getString("IP"));
        assertEquals("警告", log.getString("DJ"));
        assertEquals("组件注册", log.getString("LX"));
        assertEquals("插件日志", log.getString("NR"));
    }

    @Test
    @Order(9)
    void reconnectAfterTheSocketClosed() throws Exception {
        WebSocketClient before = Register.getWebSocketClient();
        // closeBlocking returns once the socket is closed, so the log below is tried on a dead
        // connection.
        before.closeBlocking();
        int logs = core.logs.size();
        MPLog.log(LogDJ.消息, LogLX.组件注册, "socket closed");
        // The Core records nothing for a log made while the socket is closed.
        assertEquals(logs, core.logs.size());

        // The next request reconnects: it still gets the config, and Register then holds a new
        // client whose status is OPEN.
        assertEquals("qbzlgl", connect.getCoreConfig(FLAG.配置参数, "mysql").get("username"));
        assertNotSame(before, Register.getWebSocketClient());
        assertEquals("OPEN", Register.getWebSocketStatus());
    }

    @Test
    @Order(10)
    void publishOnTheBus() throws Exception {
        received.clear();
        // produce publishes to topic REG, which this plugin also consumes, so the message comes
        // back through its own callback with SendID, RecvID, Flag and Data.
        connect.produce("update", Map.of("id", 7), REG);
        // poll returns null after 10 seconds without a message, and the field reads below then
        // fail.
        JSONObject msg = JSON.parseObject(received.poll(10, TimeUnit.SECONDS));
        assertEquals(REG, msg.getString("SendID"));
        assertEquals(REG, msg.getString("RecvID"));
        assertEquals("update", msg.getString("Flag"));
        assertEquals(7, msg.getJSONObject("Data").getIntValue("id"));
    }

    @Test
    @Order(11)
    void receiveFromTheBus() throws Exception {
        received.clear();
        // A second producer connects straight to the NSQ TCP port, taken from the host:port
        // address, and publishes as another party would.
        NSQProducer other = new NSQProducer().addAddress("127.0.0.1", Integer.parseInt(core.nsq.tcpAddress().split(":")[1])).start();
        other.produce(REG, "{\"Flag\":\"delete\"}".getBytes());
        other.produce(REG, "{\"Flag\":\"insert\"}".getBytes());
        // the consumer hands messages to its callback on several threads, so either may come first
        Set<String> flags = new HashSet<>();
        flags.add(JSON.parseObject(received.poll(10, TimeUnit.SECONDS)).getString("Flag"));
        flags.add(JSON.parseObject(received.poll(10, TimeUnit.SECONDS)).getString("Flag"));
        assertEquals(Set.of("delete", "insert"), flags);
        // Nothing left in flight shows that the plugin finished both messages before the producer
        // shuts down.
        waitFor(() -> core.nsq.inFlight() == 0);
        other.shutdown();
    }

    @Test
    @Order(12)
    void coreUnreachable() throws Exception {
        // Stopping the Core closes the plugin's socket, and the wait below lasts until Register
        // reports it CLOSED.
        core.stop(1000);
        waitFor(() -> "CLOSED".equals(Register.getWebSocketStatus()));
        // With the Core gone, both getCoreConfig forms give null, and login gives 201 with the
        // unreachable message instead of throwing.
        assertNull(connect.getCoreConfig(FLAG.配置参数, "mysql"));
        assertNull(new MPProducer().getCoreConfig("配置参数", "mysql"));
        DifMsgResult login = connect.login("demo_user", "<PASSWORD>", IP);
        assertEquals(201, login.getCode());
        assertEquals("无法连接至核心服务器", login.getData());
    }
}
