/*
 * Base for repositories bound to one collection. The constructor starts or joins MongoDB.setup,
 * and when the ping succeeds it binds the named collection and calls initialize, both on the
 * thread that completes the future.
 */
package com.d0x7.utils.mongodb;

import com.d0x7.utils.database.Repository;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

@SuppressWarnings("unused")
public abstract class MongoDBRepository extends Repository {

    /**
     * Null until the setup callback runs, which can be after the constructor has returned.
     */
    private MongoCollection<Document> collection;

    public MongoDBRepository(String collectionName) {
        //noinspection UnstableApiUsage
        Futures.addCallback(MongoDB.setup(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean success) {
                if(success) {
                    // Bound before initialize so that initialize can already use getCollection.
                    MongoDBRepository.this.collection = MongoDB.getDatabase().getCollection(collectionName);
                    MongoDBRepository.this.initialize();
                } else
                    throw new RuntimeException();

            }

            @Override
            public void onFailure(final Throwable throwable) {
                // A failed setup is only printed, so the collection stays null and initialize is
                // never called.
                throwable.printStackTrace();
            }
        });
    }

    public MongoCollection<Document> getCollection() {
        return collection;
    }
}
