/*
 * Connects through a connection URI that names database shop, and expects that database to be
 * used. After shutdown, isConnected must throw IllegalStateException rather than return false.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConnectWithUriTest {

    @Test
    public void connectsThroughTheUriUntilShutdown() throws Exception {
        MongoDBConfiguration configuration = StandIn.start("secret");
        configuration.setConnectionURI("mongodb://root:secret@" + configuration.getServerAddresses().get(0) + "/shop");
        configuration.postProcess();
        assertTrue(MongoDB.setup().get());
        assertTrue(MongoDB.isConnected());
        assertEquals("shop", MongoDB.getDatabase().getName());

        MongoDB.shutdown();
        assertThrows(IllegalStateException.class, MongoDB::isConnected);
    }
}
