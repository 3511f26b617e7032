/*
 * Connects once for the whole class with the default credentials, against a server started for
 * root with the password these defaults expect. It then checks the database name, sequences and
 * repository binding.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectWithLoginTest {

    /**
     * Static so that the anonymous repository below can raise it; the test expects 1 right after
     * construction, since the connection already exists.
     */
    static int initialized;

    @BeforeClass
    public static void connect() throws Exception {
        StandIn.start("r3m3mb3rm3");
        // Not awaited, so the next call may come while this one is still connecting.
        MongoDB.setup();
        // a second call while the first connects waits for it
        assertTrue(MongoDB.setup().get());
    }

    @Test
    public void logsInWithTheDefaultUsernameAndPassword() {
        assertTrue(MongoDB.isConnected());
        assertEquals("database", MongoDB.getDatabase().getName());
        // a later call is true at once
        assertTrue(MongoDB.setup().isDone());
    }

    @Test
    public void countsUpForEachName() {
        // Each name has its own counter starting at 1: orders goes 1 then 2, while invoices starts
        // again at 1.
        assertEquals(1, MongoDB.getNextSequence("orders"));
        assertEquals(2, MongoDB.getNextSequence("orders"));
        assertEquals(1, MongoDB.getNextSequence("invoices"));
    }

    @Test
    public void bindsARepositoryAndInitializesIt() {
        MongoDBRepository fruits = new MongoDBRepository("fruits") {
            @Override
            public void initialize() {
                initialized++;
            }
        };
        assertEquals(1, initialized);
        fruits.getCollection().insertOne(new Document("name", "apple"));
        // The repository's name selects the collection, so the insert appears in fruits.
        assertEquals("apple", MongoDB.getDatabase().getCollection("fruits").find().first().getString("name"));
    }
}
