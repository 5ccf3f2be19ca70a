package com.evdaren;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import stub.CoreStub;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the Core and NSQ stand-ins on free loopback ports for a test class. */
abstract class WithStandIns {

    static CoreStub core;

    @BeforeAll
    static void startStandIns() throws Exception {
        core = CoreStub.launch(0, 0, 0, System.getProperty("core.data"));
    }

    @AfterAll
    static void stopStandIns() throws Exception {
        core.shutdown();
    }

    /** A loopback port where nothing listens. */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
