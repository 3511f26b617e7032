package com.d0x7.utils.mongodb;

import com.d0x7.utils.config.ConfigUtils;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;

import mongod.StandInServer;

class StandIn {

    /**
     * Starts the stand-in for root with that password on a free port and loads the defaults from
     * a new file, pointed at it: the registered configuration.
     */
    static MongoDBConfiguration start(String password) throws Exception {
        MongoServer server = new MongoServer(new StandInServer("root", password));
        MongoDBConfiguration configuration = ConfigUtils.loadConfigurationFile(new File(Files.createTempDir(), "mongodb.json"), MongoDBConfiguration.class);
        configuration.setServerAddresses(Lists.newArrayList(new ServerAddress(server.bind())));
        return configuration;
    }
}
