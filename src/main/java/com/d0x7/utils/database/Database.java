/*
 * Holds one shared Guava listening executor on a cached pool of named daemon threads, for database
 * work whose futures callers can attach listeners to.
 */
package com.d0x7.utils.database;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;

public class Database {

    // Daemon threads, so that a pending task never keeps the program running.
    private static final ListeningExecutorService executorService = MoreExecutors.listeningDecorator(
        Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat("database-%d").setDaemon(true).build()));

    /**
     * Returns the one static pool, which nothing in this class ever shuts down.
     */
    public static ListeningExecutorService getExecutorService() {
        return executorService;
    }
}
