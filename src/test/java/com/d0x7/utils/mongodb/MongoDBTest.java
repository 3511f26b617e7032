/*
 * Checks two static features of MongoDB: loading the default file from user.home, and setting the
 * level of the driver's loggers.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class MongoDBTest {

    @Test
    public void aMalformedFileInUserHomeFailsTheFuture() throws Exception {
        File home = Files.createTempDir();
        // Truncated JSON; the test expects it to reach the future as an IOException cause, the
        // type ConfigUtils throws for malformed JSON.
        Files.asCharSink(new File(home, "mongodb.database.json"), Charsets.UTF_8).write("{\"username\": ");
        // setup() looks for mongodb.database.json in this directory.
        System.setProperty("user.home", home.getPath());
        ExecutionException failure = assertThrows(ExecutionException.class, () -> MongoDB.setup().get());
        assertTrue(failure.getCause() instanceof IOException);
    }

    @Test
    public void setsTheDriversLoggers() {
        MongoDB.setLoggerLevel(Level.FINE);
        // A collection here would discard a logger that is only weakly held, so the level must
        // still be set on a driver logger fetched afterwards by name.
        System.gc();
        assertEquals(Level.FINE, MongoDB.getLoggerLevel());
        assertEquals(Level.FINE, Logger.getLogger("org.mongodb.driver.protocol.update").getLevel());
        MongoDB.disableLogger();
        assertEquals(Level.OFF, MongoDB.getLoggerLevel());
    }
}
