package com.d0x7.utils.database;

public abstract class Repository {

    /**
     * Runs once the repository is bound to its storage.
     */
    public abstract void initialize();
}
