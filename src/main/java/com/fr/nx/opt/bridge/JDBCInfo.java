package com.fr.nx.opt.bridge;

import com.fr.nx.opt.bridge.url.URLParser;

import java.net.MalformedURLException;

/**
 * Where a JDBC connection points (its endpoint), with its driver, name and credentials.
 */
public abstract class JDBCInfo extends URLParser.Endpoint {

    private String driver;
    private String connName;
    private String username;
    private String password;

    /**
     * The JDBC URL of the connection.
     */
    public abstract String toUrl() throws MalformedURLException;

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
