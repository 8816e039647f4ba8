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
 * Stand-in for the host's class: holds a simple value. Until {@code ConfigContext} binds it to a key
 * it keeps the value itself; once bound the value lives under that key in {@code <fr.home>/config.properties}
 * (the constructor's value is the default for a missing key), written at once on set and read again when
 * the file changes, so every host program sees the same values.
 */
public class SimConf<T> extends Conf<T> {

    private static final long serialVersionUID = 1L;

    private static final Properties STORE = new Properties();
    private static String storeVersion;

    private T value;
    private String key;

    public SimConf(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (key == null) {
            return value;
        }
        String text = read(key);
        return text == null ? value : parse(text);
    }

    @Override
    public void set(T value) {
        if (key == null) {
            this.value = value;
        } else {
            write(key, value == null ? null : String.valueOf(value));
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(String text) {
        Class<?> type = value.getClass();
        if (type == String.class) {
            return (T) text;
        }
        try {
            return (T) type.getMethod("valueOf", String.class).invoke(null, text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + key + "=" + text + " as " + type.getName(), e);
        }
    }

    private static Path file() {
        return new File(System.getProperty("fr.home", "fr-home"), "config.properties").toPath();
    }

    private static synchronized String read(String key) {
        reload();
        return STORE.getProperty(key);
    }

    private static synchronized void write(String key, String text) {
        reload();
        if (text == null) {
            STORE.remove(key);
        } else {
            STORE.setProperty(key, text);
        }
        Path file = file();
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Path tmp = file.resolveSibling(file.getFileName() + "." + System.nanoTime() + ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                STORE.store(out, "configuration");
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            storeVersion = version(file);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    private static void reload() {
        Path file = file();
        try {
            String version = version(file);
            if (version.equals(storeVersion)) {
                return;
            }
            STORE.clear();
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    STORE.load(in);
                }
            }
            storeVersion = version;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static String version(Path file) throws IOException {
        String path = file.toAbsolutePath().toString();
        if (!Files.exists(file)) {
            return path;
        }
        return path + "|" + Files.getLastModifiedTime(file) + "|" + Files.size(file);
    }
}
