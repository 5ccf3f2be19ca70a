package com.evdaren;

import com.evdaren.register.Register;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExampleTest extends WithStandIns {

    @Test
    void exampleRegistersAndLogsIn() {
        System.setProperty("core.ip", "127.0.0.1");
        System.setProperty("core.port", String.valueOf(core.getPort()));
        com.evdaren.test.Test.main(new String[0]);
        assertTrue(Register.getConnect().getFlag());
        // the example's user is signed on at the IP it logged in from
        assertEquals(200, Register.getConnect().vertifyLogin("192.168.54.105").getCode());
    }
}
