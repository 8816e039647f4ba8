package com.fr.data.impl;

/** Stand-in for the host's class: a database connection setting. */
public interface Connection {

    /** Opens a new JDBC connection. */
    java.sql.Connection createConnection() throws Exception;
}
