package com.fr.file;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's class: named connections, added at run time or read from
 * {@code <fr.home>/connections.properties} ({@code <name>.url}, {@code .user}, {@code .password}, {@code .driver}).
 */
public class ConnectionConfig {

    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static ConnectionConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void addConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    /** A connection added at run time wins over the file; the file is read at each look-up. */
    public Connection getConnection(String name) {
        if (name == null) {
            return null;
        }
        Connection connection = connections.get(name);
        if (connection != null) {
            return connection;
        }
        Properties props = load();
        String url = props.getProperty(name + ".url");
        if (url == null) {
            return null;
        }
        return new JDBCDatabaseConnection(props.getProperty(name + ".driver"), url,
                props.getProperty(name + ".user"), props.getProperty(name + ".password"));
    }

    /** The names of all connections, sorted. */
    public Set<String> getConnectionNames() {
        Set<String> names = new TreeSet<>(connections.keySet());
        for (String key : load().stringPropertyNames()) {
            if (key.endsWith(".url")) {
                names.add(key.substring(0, key.length() - ".url".length()));
            }
        }
        return names;
    }

    private static Properties load() {
        Properties props = new Properties();
        File file = new File(System.getProperty("fr.home", "fr-home"), "connections.properties");
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                props.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("Can not read " + file, e);
            }
        }
        return props;
    }

    private static final class Holder {
        static final ConnectionConfig INSTANCE = new ConnectionConfig();
    }
}
