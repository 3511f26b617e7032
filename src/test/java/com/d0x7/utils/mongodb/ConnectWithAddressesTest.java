/*
 * Connects through the server address list with an empty username. It checks that a server
 * selection timeout changed before postProcess reaches the driver's client options.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConnectWithAddressesTest {

    @Test
    public void connectsWithTheConfiguredTimeouts() throws Exception {
        MongoDBConfiguration configuration = StandIn.start("unused");
        configuration.setUsername("");
        configuration.setServerSelectionTimeout(2000);
        configuration.postProcess();
        assertTrue(MongoDB.setup(configuration).get());
        assertTrue(MongoDB.isConnected());
        assertEquals(2000, MongoDB.getMongoClient().getMongoClientOptions().getServerSelectionTimeout());
    }
}
