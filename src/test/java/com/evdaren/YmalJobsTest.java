/*
 * Tests how autoSetYmal rewrites application.yml and web.json in the working directory. Each test
 * starts from the LOCAL yml with no web.json. Order 1 registers at a port where nothing listens
 * and checks what survives without a Core. Orders 2 to 4 register with CoreStub and share the
 * static connect, so their order matters.
 */
package com.evdaren;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdaren.connect.Connect;
import com.evdaren.entity.WebRelation;
import com.evdaren.entity.YmalRelation;
import com.evdaren.transfor.MPProducer;
import com.evdaren.utils.MPUtils;
import com.evdaren.ymal.HandleYmal;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.yaml.snakeyaml.Yaml;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 9 to 11: autoSetYmal rewrites application.yml and the web JSON file in the working directory
 * (target/test-work), first with the Core unreachable, then registered with the Core stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class YmalJobsTest extends WithStandIns {

    /**
     * This relative path resolves in the working directory, the same file autoSetYmal rewrites.
     */
    static final Path YML = Paths.get("application.yml");
    /**
     * A local config with server port 8080, a web title and one dynamic datasource named master;
     * the tests check which of these survive a rewrite.
     */
    static final String LOCAL = "server:\n  port: 8080\nweb:\n  title: local\nspring:\n  datasource:\n    dynamic:\n"
            + "      primary: master\n      datasource:\n        master:\n          url: jdbc:h2:mem:master\n";
    static Connect connect;

    @BeforeEach
    void writeLocalYml() throws Exception {
        // Rewritten before every test so each one starts from LOCAL; web.json is deleted so a test
        // sees only a file it produced itself.
        Files.write(YML, LOCAL.getBytes("UTF-8"));
        Files.deleteIfExists(Paths.get("web.json"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> section(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            map = (Map<String, Object>) map.get(key);
        }
        return map;
    }

    static Map<String, Object> yml() throws Exception {
        // SnakeYAML loads plain numbers as Integer, which is why ports compare equal to int
        // values.
        try (FileReader reader = new FileReader(YML.toFile())) {
            return new Yaml().load(reader);
        }
    }

    static JSONObject webJson() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("web.json")), "UTF-8"));
    }

    @Test
    @Order(1)
    void coreUnreachableKeepsTheYmlAndWritesTheWebFileFromIt() throws Exception {
        // Nothing listens on a free port, so registration fails and autoSetYmal has no Core reply
        // to work from.
        connect = new MPProducer(msg -> { }).register("127.0.0.1", freePort(), "qbzlgl", "qbzlgl", "qbzlgl");
        assertFalse(connect.autoSetYmal());
        // As the later assertions show, WebRelation names the JSON file and the sections it draws
        // keys from, and YmalRelation pairs a Core config name with a datasource name.
        assertFalse(connect.autoSetYmal(new WebRelation("/web.json", new String[]{"web"}), new YmalRelation("mysql", "slave")));
        // Both calls return false and leave the yml byte for byte as it was written.
        assertEquals(LOCAL, new String(Files.readAllBytes(YML), "UTF-8"));

        JSONObject web = webJson();
        assertEquals(8080, web.getIntValue("port"));
        // Without a Core, ip is the address MPUtils finds and port is the integer server.port from
        // the yml.
        assertEquals(MPUtils.getLocalIP(), web.getString("ip"));
        assertEquals("local", web.getString("title"));

        // with no reply from the Core the local port and datasources stay as they are
        assertTrue(new HandleYmal().writeYmal(null, new YmalRelation("mysql", "slave")));
        Map<String, Object> yml = yml();
        assertEquals(8080, section(yml, "server").get("port"));
        assertFalse(section(yml, "spring", "datasource", "dynamic", "datasource").containsKey("slave"));
    }

    @Test
    @Order(2)
    void resetTheServicePort() throws Exception {
        connect = new MPProducer(msg -> { }).register("127.0.0.1", core.getPort(), "qbzlgl", "qbzlgl", "qbzlgl");
        assertTrue(connect.autoSetYmal());
        Map<String, Object> yml = yml();
        // With no arguments, autoSetYmal replaces server.port with the WsPort the Core assigned
        // and leaves other sections, such as web.title, alone.
        assertEquals(connect.getWsPort(), section(yml, "server").get("port"));
        assertEquals("local", section(yml, "web").get("title"));
    }

    @Test
    @Order(3)
    void writeDatasourceConfigs() throws Exception {
        // Each YmalRelation copies one Core config into a named datasource: mysql into slave, web
        // into report.
        assertTrue(connect.autoSetYmal(new YmalRelation("mysql", "slave"), new YmalRelation("web", "report")));
        Map<String, Object> dynamic = section(yml(), "spring", "datasource", "dynamic");
        Map<String, Object> datasource = section(dynamic, "datasource");
        assertEquals("qbzlgl", section(datasource, "slave").get("username"));
        assertEquals(30, section(datasource, "report").get("timeout"));
        // The existing master datasource and the primary setting must survive the merge.
        assertEquals("jdbc:h2:mem:master", section(datasource, "master").get("url"));
        assertEquals("master", dynamic.get("primary"));
    }

    @Test
    @Order(4)
    void writeTheWebJsonFileFromTheCore() throws Exception {
        assertTrue(connect.autoSetYmal(new WebRelation("/web.json", new String[]{"web", "mysql"}), new YmalRelation("mysql", "slave")));
        JSONObject web = webJson();
        // With the Core reachable, ip and port come from the registration, with port written as a
        // string unlike the integer 8080 used without a Core; title comes from the web config and
        // username from the mysql config.
        assertEquals("127.0.0.1", web.getString("ip"));
        assertEquals(String.valueOf(connect.getWsPort()), web.getString("port"));
        assertEquals("qbzlgl", web.getString("title"));
        assertEquals("qbzlgl", web.getString("username"));
        assertEquals("qbzlgl", section(yml(), "spring", "datasource", "dynamic", "datasource", "slave").get("username"));
    }
}
