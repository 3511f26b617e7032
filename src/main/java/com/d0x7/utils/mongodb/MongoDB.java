/*
 * Keeps one process-wide MongoDB client and database in static fields and builds them
 * asynchronously on the Database executor. The no-argument setup prefers a configuration already
 * held by Config and otherwise loads mongodb.database.json from the user's home directory. It then
 * hands that configuration to the synchronized overload, which picks a connection mode, silences
 * the driver's loggers, opens the database and pings it. The future's value is the ping result.
 * getDatabase, getMongoClient, getNextSequence and shutdown read the static fields, so they need
 * the setup task to have finished first.
 */
package com.d0x7.utils.mongodb;

import com.d0x7.utils.config.Config;
import com.d0x7.utils.config.ConfigUtils;
import com.d0x7.utils.database.Database;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;
import com.mongodb.client.model.ReturnDocument;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bson.Document;

public class MongoDB {

    /**
     * Assigned only inside the setup task, so these stay null until it has run on the executor.
     */
    private static MongoClient mongoClient;
    private static MongoDatabase database;

    /**
     * Volatile because the failure handler resets it on the thread that completes the future,
     * outside the synchronized block.
     */
    private static volatile boolean initialized = false;
    /**
     * Shared by every caller of setup while a connection attempt is running or has succeeded.
     */
    private static ListenableFuture<Boolean> setupFuture;
    // java.util.logging holds loggers only weakly, so the driver's are kept here to keep their levels
    private static final Set<Logger> loggers = Sets.newConcurrentHashSet();

    public static ListenableFuture<Boolean> setup() {
        MongoDBConfiguration mongoDBConfiguration = Config.get(MongoDBConfiguration.class);
        if(mongoDBConfiguration == null)
            try {
                mongoDBConfiguration = ConfigUtils.loadConfigurationFile(new File(System.getProperty("user.home"), "mongodb.database.json"), MongoDBConfiguration.class);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | InstantiationException | IOException e) {
                // Load errors come back as a failed future instead of being thrown; initialized is
                // untouched, so a later call can try again.
                return Futures.immediateFailedFuture(e);
            }

        return setup(mongoDBConfiguration);
    }

    public static synchronized ListenableFuture<Boolean> setup(MongoDBConfiguration mongoDBConfiguration) {
        // A call while the connection task runs, or after it succeeded, gets its future; a call
        // after it failed tries again.
        if(initialized) return setupFuture;
        initialized = true;
        return setupFuture = Futures.catching(Database.getExecutorService().submit(() -> {
            // Silenced before the client is built so that its connection and cluster messages are
            // already off.
            disableLogger();
            // Modes in order: a connection URI wins; otherwise a non-empty username and password
            // add a credential checked against the configured database, with fixed 3000 ms
            // timeouts instead of the configured ones; otherwise the configured options are used
            // with no credential.
            if (mongoDBConfiguration.getClientURI() != null)
                mongoClient = new MongoClient(mongoDBConfiguration.getClientURI());
            else if (mongoDBConfiguration.getUsername() != null
                    && !mongoDBConfiguration.getUsername().isEmpty()
                    && mongoDBConfiguration.getPassword() != null
                    && !mongoDBConfiguration.getPassword().isEmpty())
                mongoClient = new MongoClient(mongoDBConfiguration.getServerAddresses(),
                    Lists.newArrayList(MongoCredential.createCredential(
                        mongoDBConfiguration.getUsername(), mongoDBConfiguration.getDatabase(), mongoDBConfiguration.getPassword().toCharArray())),
                    MongoClientOptions.builder().serverSelectionTimeout(3000).connectTimeout(3000).build());
            else
                mongoClient = new MongoClient(mongoDBConfiguration.getServerAddresses(), mongoDBConfiguration.getClientOptions());

            disableLogger();
            database = mongoClient.getDatabase(mongoDBConfiguration.getDatabase());

            // runCommand returns the reply document or throws, so a failed ping fails the future
            // through the handler below.
            return isConnected();
        }), RuntimeException.class, e -> {
            // Reset before rethrowing, so the next setup call starts a new attempt while this
            // future still fails.
            initialized = false;
            throw e;
        }, MoreExecutors.directExecutor());
    }

    public static void shutdown() {
        // Neither field nor the flag is cleared, so a later setup call returns the old completed
        // future rather than reconnecting.
        mongoClient.close();
    }

    public static boolean isConnected() {
        return database.runCommand(new BasicDBObject("ping", 1)) != null;
    }

    public static void disableLogger() {
        setLoggerLevel(Level.OFF);
    }

    public static Level getLoggerLevel() {
        // Only the connection logger is read, as the one representative of the six set below; it
        // is null if no level was ever set.
        return Logger.getLogger("org.mongodb.driver.connection").getLevel();
    }

    public static void setLoggerLevel(final Level level) {
        // getLogger may hand back the same instance on each call, and the concurrent set drops
        // duplicates, so repeated calls do not grow it.
        loggers.add(Logger.getLogger("org.mongodb.driver.connection"));
        loggers.add(Logger.getLogger("org.mongodb.driver.management"));
        loggers.add(Logger.getLogger("org.mongodb.driver.cluster"));
        loggers.add(Logger.getLogger("org.mongodb.driver.protocol.insert"));
        loggers.add(Logger.getLogger("org.mongodb.driver.protocol.query"));
        loggers.add(Logger.getLogger("org.mongodb.driver.protocol.update"));
        loggers.forEach(logger -> logger.setLevel(level));
    }

    /**
     * Atomically adds 1 to the seq field of the counters document whose _id is name, creating the
     * document when it is missing. With upsert, $inc on a missing field starts from 0, and
     * ReturnDocument.AFTER returns the new value: the first call for "users" gives 1, the next
     * gives 2.
     */
    public static int getNextSequence(String name) {
        Document ret = getDatabase().getCollection("counters").findOneAndUpdate(
            new Document("_id", name),
            new Document("$inc", new Document("seq", 1)),
            new FindOneAndUpdateOptions().upsert(true).returnDocument(ReturnDocument.AFTER)
        );

        return ret.getInteger("seq");
    }

    public static MongoClient getMongoClient() {
        return MongoDB.mongoClient;
    }

    public static MongoDatabase getDatabase() {
        return MongoDB.database;
    }

    public static boolean isInitialized() {
        return MongoDB.initialized;
    }
}
