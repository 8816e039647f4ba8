/*
 * Builds the JDBC description of one query. The constructor copies the driver and connection name,
 * then parses the connection into an endpoint. The endpoint's type, host, port, catalog and schema
 * fill the inherited fields, and the SQL is then scanned for table paths. Parse failures are
 * logged rather than thrown, leaving those fields unset, while the user name and password are
 * copied in every case.
 */
package com.fr.nx.opt.bridge;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.bridge.url.URLParser;
import com.fr.nx.opt.util.Naming;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;

public class QueryInfo extends JDBCInfo {

    /**
     * Name of the synthetic root node; parsed table paths hang beneath it, and only its children
     * are kept in catalogs.
     */
    private static final String DEFAULT_DB_INSTANCE = "__DB_INSTANCE__";
    private final JDBCDatabaseConnection connection;
    private final String sql;
    private URLParser.Endpoint endpoint;
    private final Collection<Naming> catalogs = new ArrayList<Naming>();
    /**
     * The catalog/schema prefix that still applies to unqualified names, as returned by
     * parseNamespace; it stays null when the SQL is null or endpoint parsing fails.
     */
    private String[] defaultPaths;

    public QueryInfo(JDBCDatabaseConnection connection, String sql) {
        super();
        this.connection = connection;
        this.sql = sql;
        setDriver(connection.getDriver());
        setConnName(connection.feature());
        initWithConnection(connection);
    }


    private void initWithConnection(JDBCDatabaseConnection connection) {
        try {
            endpoint = JDBCInfoParser.parse(connection);
            FineLoggerFactory.getLogger().debug("[SQL-TUNING]Connection Endpoint {}", endpoint);
            if (endpoint != null) {
                setType(endpoint.getType());
                setHost(endpoint.getHost());
                setPort(endpoint.getPort());
                // Null catalog and schema are stored as empty strings, and
                // initQueryCatalogNamespaces reads these values back through getCatalog and
                // getSchema.
                setCatalog(endpoint.getCatalog() == null ? "" : endpoint.getCatalog());
                setSchema(endpoint.getSchema() == null ? "" : endpoint.getSchema());
                // 解析查询语句一次，填充表名
                initQueryCatalogNamespaces();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Placed after the try block so that credentials are set even when endpoint parsing threw.
        setUsername(connection.getUser());
        setPassword(connection.getPassword());
    }

    private void initQueryCatalogNamespaces() {
        if (sql != null) {
            Naming dbInstance = new Naming(DEFAULT_DB_INSTANCE);
            defaultPaths = QueryTableUtils.parseNamespace(dbInstance, getCatalog(), getSchema(), sql);
            catalogs.addAll(dbInstance.children());
        }
    }

    public JDBCDatabaseConnection getConnection() {
        return connection;
    }


    @Override
    public String toUrl() throws MalformedURLException {
        return connection.getURL();
    }

    public String[] getDefaultPaths() {
        return defaultPaths;
    }

    public Collection<Naming> getCatalogs() {
        return catalogs;
    }

    public URLParser.Endpoint getEndpoint() {
        return endpoint;
    }
}
