package com.fr.nx.opt.bridge;

import java.net.MalformedURLException;

/**
 * Where a JDBC connection points: driver, database type, host, port, catalog, schema and credentials.
 */
public abstract class JDBCInfo {

    private String driver;
    private String connName;
    private String type;
    private String host;
    private int port;
    private String catalog;
    private String schema;
    private String username;
    private String password;

    /**
     * The JDBC URL of the connection.
     */
    public abstract String toUrl() throws MalformedURLException;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
