/*
 * Abstract base for configurations that ConfigUtils loads. A static registry maps each
 * configuration's class to the instance registered last, and get reads it back.
 */
package com.d0x7.utils.config;

import com.google.common.collect.Maps;

import java.util.Map;

public abstract class Config {

    private static final Map<Class<? extends Config>, Config> configs = Maps.newConcurrentMap();

    private final String version;

    public Config(String version) {
        this.version = version;
    }

    public abstract void createDefaults();

    public abstract void postProcess();

    /**
     * The configuration of that class that ConfigUtils loaded last, or null.
     */
    public static <T extends Config> T get(Class<T> configClass) {
        return configClass.cast(configs.get(configClass));
    }

    /**
     * Keyed by the exact runtime class, so a later load replaces the earlier one, and get with a
     * superclass finds nothing.
     */
    static void register(Config config) {
        configs.put(config.getClass(), config);
    }
}
