/*
 * Unit tests for ConvertLogin.convert turning a login reply into a result. An empty Error gives
 * code 200 with the reply's data. A non-empty Error gives 201 with the error text, and the reply's
 * data is dropped. A null reply gives 201 with the core-unreachable message.
 */
package com.evdaren;

import com.evdaren.entity.DIFMsg;
import com.evdaren.entity.DifMsgResult;
import com.evdaren.tools.ConvertLogin;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConvertLoginTest {

    @Test
    void emptyErrorIsSuccessWithTheData() {
        DIFMsg reply = new DIFMsg("用户登录", "{\"User\":\"demo_user\"}");
        reply.setError("");
        DifMsgResult result = ConvertLogin.convert(reply);
        assertEquals(200, result.getCode());
        assertEquals("{\"User\":\"demo_user\"}", result.getData());
    }

    @Test
    void errorIsFailureWithTheError() {
        DIFMsg reply = new DIFMsg("用户登录", "ignored");
        reply.setError("用户名或密码错误");
        DifMsgResult result = ConvertLogin.convert(reply);
        assertEquals(201, result.getCode());
        assertEquals("用户名或密码错误", result.getData());
    }

    @Test
    void noReplyIsCoreUnreachable() {
        DifMsgResult result = ConvertLogin.convert(null);
        assertEquals(201, result.getCode());
        assertEquals("无法连接至核心服务器", result.getData());
    }
}
