package com.d0x7.utils.config;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class ConfigUtils {

    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Writes the defaults when the file is missing, else reads it. Transient fields are neither
     * written nor read. The loaded configuration is post-processed and registered for Config.get.
     */
    public static <T extends Config> T loadConfigurationFile(File file, Class<T> configClass)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException, InstantiationException, IOException {
        T config;
        if(!file.exists()) {
            config = configClass.getDeclaredConstructor().newInstance();
            config.createDefaults();
            Files.asCharSink(file, Charsets.UTF_8).write(gson.toJson(config));
        } else
            try {
                config = gson.fromJson(Files.asCharSource(file, Charsets.UTF_8).read(), configClass);
            } catch (JsonParseException e) {
                throw new IOException("Malformed configuration file " + file, e);
            }

        config.postProcess();
        Config.register(config);
        return config;
    }
}
