package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the Core server, which cannot be had here; not the real Core.
 * A WebSocket server on loopback: a plugin connects to ws://127.0.0.1:PORT/reg?name=REG and gets its
 * registration reply (DbsAddr, DblAddr, ID, WsAddr, WsPort); every DIFMsg request it sends is answered
 * with a DIFMsg of the same Flag, worked out from the data file (users, configs, layouts) and from what
 * was sent. It points the plugin at the NSQ stand-in (NsqStub) that it starts.
 * Settings (system properties): core.port (54000), nsqd.port (4150), lookup.port (4161),
 * core.data (stubs/core-data.json), plugin.port (8100, the first WsPort handed out).
 */
public class CoreStub extends WebSocketServer {

    static final String HOST = "127.0.0.1";

    private final JSONObject data;
    public final NsqStub nsq;
    private final AtomicInteger nextPort = new AtomicInteger(Integer.getInteger("plugin.port", 8100));
    private final Map<String, JSONObject> plugins = new ConcurrentHashMap<>();
    /** login IP -> signed-on user */
    private final Map<String, String> signedOn = new ConcurrentHashMap<>();
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public CoreStub(int port, String dataFile, NsqStub nsq) throws Exception {
        super(new InetSocketAddress(HOST, port));
        this.data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        this.nsq = nsq;
        setReuseAddr(true);
    }

    /** Starts the NSQ stand-in and a Core stand-in pointing at it; port 0 takes a free port. */
    public static CoreStub launch(int corePort, int nsqdPort, int lookupPort, String dataFile) throws Exception {
        CoreStub core = new CoreStub(corePort, dataFile, new NsqStub(nsqdPort, lookupPort));
        core.start();
        core.started.await();
        System.out.println("|----Stub----Core ws://" + HOST + ":" + core.getPort() + "/reg, nsqd " + core.nsq.tcpAddress()
                + ", lookup " + core.nsq.httpAddress() + "----|");
        return core;
    }

    public static void main(String[] args) throws Exception {
        launch(Integer.getInteger("core.port", 54000), Integer.getInteger("nsqd.port", 4150),
                Integer.getInteger("lookup.port", 4161), System.getProperty("core.data", "stubs/core-data.json"));
    }

    public void shutdown() throws InterruptedException {
        stop(1000);
        nsq.stop();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = handshake.getResourceDescriptor();
        String name = query.contains("name=") ? query.substring(query.indexOf("name=") + 5) : "";
        // each name keeps the port and ID it was first given
        JSONObject reg = plugins.computeIfAbsent(name, n -> {
            int port = nextPort.getAndIncrement();
            JSONObject r = new JSONObject(true);
            r.put("DbsAddr", nsq.tcpAddress());
            r.put("DblAddr", nsq.httpAddress());
            r.put("ID", UUID.randomUUID().toString());
            r.put("WsAddr", HOST + ":" + port);
            r.put("WsPort", port);
            return r;
        });
        System.out.println("|----Stub----" + name + " registered: " + reg + "----|");
        conn.send(reg.toJSONString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject request = JSON.parseObject(message);
        String flag = request.getString("Flag");
        JSONObject reply = new JSONObject(true);
        reply.put("Flag", flag);
        try {
            reply.put("Data", answer(flag, request.get("Data")));
            reply.put("Error", "");
        } catch (IllegalArgumentException e) {
            reply.put("Error", e.getMessage());
        }
        conn.send(reply.toJSONString());
    }

    private Object answer(String flag, Object body) {
        if ("配置参数".equals(flag)) {
            return found(data.getJSONObject("configs").getJSONObject(String.valueOf(body)), "配置不存在: " + body);
        }
        JSONObject req = JSON.parseObject(String.valueOf(body));
        String user = req.getString("User");
        String ip = req.getString("IP");
        switch (String.valueOf(flag)) {
            case "用户登录":
                String pwd = data.getJSONObject("users").getString(user);
                if (pwd == null || !pwd.equals(req.getString("Pwd"))) {
                    throw new IllegalArgumentException("用户名或密码错误");
                }
                signedOn.put(ip, user);
                return signOn(user, ip);
            case "单点验证":
                return signOn(found(signedOn.get(ip), "未登录: " + ip), ip);
            case "用户退出":
                return signOn(found(signedOn.remove(ip), "未登录: " + ip), ip);
            case "界面布局查询":
                JSONObject layouts = data.getJSONObject("layouts").getJSONObject(user);
                return found(layouts == null ? null : layouts.get(req.getString("App")), "无界面布局: " + user);
            case "日志录入":
                logs.add(req);
                System.out.println("|----Stub----日志:" + req + "----|");
                return "";
            default:
                throw new IllegalArgumentException("未知请求: " + flag);
        }
    }

    private static <T> T found(T value, String error) {
        if (value == null) {
            throw new IllegalArgumentException(error);
        }
        return value;
    }

    private static JSONObject signOn(String user, String ip) {
        JSONObject session = new JSONObject(true);
        session.put("User", user);
        session.put("IP", ip);
        return session;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
