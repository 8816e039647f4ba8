package com.fr.data.impl;

import com.fr.stable.StringUtils;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ServiceLoader;

/** Stand-in for the host's class: a JDBC connection setting (driver, URL, user, password). */
public class JDBCDatabaseConnection implements Connection {

    static {
        // drivers on this class path register themselves when loaded, also where DriverManager looked before
        // they were there (e.g. under mvn exec:java)
        ServiceLoader.load(Driver.class, JDBCDatabaseConnection.class.getClassLoader()).forEach(d -> { });
    }

    private final String driver;
    private final String url;
    private final String user;
    private final String password;

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** A text telling this connection setting apart: driver, URL and user. */
    public String feature() {
        return driver + "|" + url + "|" + user;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        if (StringUtils.isNotEmpty(driver)) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }
}
