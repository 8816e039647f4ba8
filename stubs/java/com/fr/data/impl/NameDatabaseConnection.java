package com.fr.data.impl;

import com.fr.file.ConnectionConfig;

import java.sql.SQLException;
import java.util.Objects;

/** Stand-in for the host's class: a connection named in the connection config. */
public class NameDatabaseConnection implements Connection {

    private final String name;

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        Connection connection = ConnectionConfig.getInstance().getConnection(name);
        if (connection == null) {
            throw new SQLException("No connection named " + name);
        }
        return connection.createConnection();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NameDatabaseConnection && Objects.equals(name, ((NameDatabaseConnection) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
