package com.fr.config.holder.impl;

import com.fr.config.holder.Conf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Stand-in for the host's class: holds a simple value under the key {@code ConfigContext} binds it to, in
 * {@code <fr.home>/config.properties} (the constructor's value is the default for a missing key). The file is
 * read at each get and written at once on set, so every host program sees the same values.
 */
public class SimConf<T> extends Conf<T> {

    private final T value;
    private String key;

    public SimConf(T value) {
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        String text = load().getProperty(key);
        if (text == null) {
            return value;
        }
        if (value instanceof String) {
            return (T) text;
        }
        try {
            return (T) value.getClass().getMethod("valueOf", String.class).invoke(null, text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + key + "=" + text, e);
        }
    }

    @Override
    public void set(T value) {
        synchronized (SimConf.class) {
            Properties store = load();
            store.setProperty(key, String.valueOf(value));
            Path file = file();
            try {
                Files.createDirectories(file.toAbsolutePath().getParent());
                Path tmp = file.resolveSibling(file.getFileName() + "." + System.nanoTime() + ".tmp");
                try (OutputStream out = Files.newOutputStream(tmp)) {
                    store.store(out, "configuration");
                }
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
        }
    }

    private static Path file() {
        return new File(System.getProperty("fr.home", "fr-home"), "config.properties").toPath();
    }

    private static Properties load() {
        Properties store = new Properties();
        Path file = file();
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return store;
    }
}
