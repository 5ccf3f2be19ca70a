/*
 * Checks MPHttp's get, post and file calls against a loopback HttpServer that echoes each
 * request's method, path, raw query and body. Each call takes a host, a port, a path without a
 * leading slash and a form map. The expected echoes show that post and file send the form as the
 * body with no query string, while get sends it as the query with an empty body.
 */
package com.evdaren;

import cn.hutool.http.HttpResponse;
import com.evdaren.http.MPHttp;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 15: MPHttp reaches http://ip:port/path with the form, against an HTTP server on loopback. */
class MPHttpTest {

    static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which the test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getRawQuery returns null when the URI has no query, which is why the post and file
            // expectations contain the word null.
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + query + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            // Answering 201 rather than 200 shows that post hands back the server's actual status,
            // not a fixed one.
            exchange.sendResponseHeaders(201, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void postGetAndFileSendTheForm() throws Exception {
        int port = server.getAddress().getPort();
        Map<String, Object> form = Map.of("name", "qbzlgl");

        HttpResponse post = MPHttp.post("127.0.0.1", port, "core/save", form);
        assertEquals(201, post.getStatus());
        assertEquals("POST /core/save null name=qbzlgl", post.body());

        // The trailing space is the empty body that follows the query.
        assertEquals("GET /core/find name=qbzlgl ", MPHttp.get("127.0.0.1", port, "core/find", form).body());
        assertEquals("POST /core/file null name=qbzlgl", MPHttp.file("127.0.0.1", port, "core/file", form).body());
    }
}
