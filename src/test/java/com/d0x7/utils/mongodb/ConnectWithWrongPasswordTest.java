/*
 * Starts the server with a password other than the default, so the login fails. Creating a
 * repository alone starts the attempt, whose MongoSecurityException must reach System.err while
 * initialize never runs.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConnectWithWrongPasswordTest {

    @Test
    public void aFailedLoginIsPrintedAndLeavesTheRepositoryUnbound() throws Exception {
        MongoDBConfiguration configuration = StandIn.start("another password");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        MongoDBRepository fruits = new MongoDBRepository("fruits") {
            @Override
            public void initialize() {
                fail();
            }
        };
        // Polls up to 100 times at 100 ms intervals, about ten seconds, because the attempt runs
        // in the background.
        for(int i = 0; i < 100 && !printed.toString().contains("MongoSecurityException"); i++)
            Thread.sleep(100);
        assertTrue(printed.toString(), printed.toString().contains("MongoSecurityException"));
        // An unbound repository gives null from getCollection.
        assertNull(fruits.getCollection());
        // a later call tries again
        configuration.setPassword("another password");
        assertTrue(MongoDB.setup().get());
        assertTrue(MongoDB.isConnected());
    }
}
