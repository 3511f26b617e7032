/*
 * Checks ConfigUtils' round trip for MongoDBConfiguration. The first load writes the defaults to a
 * fresh file, and the second reads that file back into an equal object.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import com.d0x7.utils.config.Config;
import com.d0x7.utils.config.ConfigUtils;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void aMissingFileIsWrittenWithTheDefaultsAndReadBack() throws Exception {
        File file = new File(Files.createTempDir(), "mongodb.json");
        MongoDBConfiguration written = ConfigUtils.loadConfigurationFile(file, MongoDBConfiguration.class);
        String json = Files.asCharSource(file, Charsets.UTF_8).read();
        assertTrue(json, json.contains("\"version\": \"1.0.1\"") && json.contains("\"port\": 27017"));
        // Client options must stay out of the JSON, yet the object that is read back still has
        // them.
        assertFalse(json, json.contains("client"));

        MongoDBConfiguration read = ConfigUtils.loadConfigurationFile(file, MongoDBConfiguration.class);
        assertEquals(written, read);
        assertEquals("r3m3mb3rm3", read.getPassword());
        // 30 000 ms is the expected default connect timeout.
        assertEquals(30_000, read.getClientOptions().getConnectTimeout());
        // The registry keeps the latest load, which is the one that was read, not the one that was
        // written.
        assertSame(read, Config.get(MongoDBConfiguration.class));
    }
}
