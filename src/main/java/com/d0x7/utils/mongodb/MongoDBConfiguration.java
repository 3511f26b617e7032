/*
 * Connection settings for MongoDB, with accessors, equals and hashCode generated by Lombok on top
 * of Config. createDefaults fills in a local server with fixed credentials and 30-second timeouts.
 * postProcess derives the transient driver objects that MongoDB.setup reads.
 */
package com.d0x7.utils.mongodb;

import com.d0x7.utils.config.Config;
import com.google.common.collect.Lists;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.ServerAddress;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class MongoDBConfiguration extends Config {
    private List<ServerAddress> serverAddresses;
    private String username;
    private String password;
    private String database;
    private String connectionURI;
    private Integer serverSelectionTimeout;
    private Integer connectTimeout;

    /**
     * Transient because they are derived in postProcess from the stored fields and are not part of
     * the saved settings.
     */
    private transient MongoClientURI clientURI;
    private transient MongoClientOptions clientOptions;

    public MongoDBConfiguration() {
        super("1.0.1");
    }

    @Override
    public void createDefaults() {
        this.serverAddresses = Lists.newArrayList(new ServerAddress("localhost", ServerAddress.defaultPort()));
        this.username = "root";
        this.password = "r3m3mb3rm3";
        this.database = "database";
        this.serverSelectionTimeout = 30_000;
        this.connectTimeout = 30_000;
    }

    @Override
    public void postProcess() {
        if (connectionURI != null
                && !connectionURI.isEmpty()) {
            // When a URI is given, the database name is taken from its path and replaces the
            // stored one; it is null if the URI names no database.
            clientURI = new MongoClientURI(this.connectionURI);
            database = clientURI.getDatabase();
        }

        // Rebuilt on every call; both timeout fields must be non-null, because passing them to the
        // builder unboxes them.
        clientOptions = MongoClientOptions.builder()
                .serverSelectionTimeout(this.serverSelectionTimeout)
                .connectTimeout(this.connectTimeout)
                .build();
    }
}
