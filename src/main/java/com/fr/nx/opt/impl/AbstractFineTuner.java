/*
 * Base for tuners that work on a Query bound to a configured JDBC connection. The constructor
 * stores the connection name and SQL, then resolves the connection through CONNECTION_ADAPTOR and
 * fills the database type, default catalog, schema, paths and namespaces from a QueryInfo.
 * Subclasses only decide, through match, which connection URLs they accept; support combines that
 * with the same connection lookup. If the query has no JDBC connection, the derived fields stay
 * null.
 */
package com.fr.nx.opt.impl;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.ConnectionConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.nx.opt.bridge.QueryInfo;
import com.fr.nx.opt.core.query.Query;
import com.fr.nx.opt.core.result.TuningResult;
import com.fr.nx.opt.core.tuner.LazySQLTuner;
import com.fr.nx.opt.util.Naming;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class AbstractFineTuner<T extends TuningResult<?>> implements LazySQLTuner<Query, T> {

    /**
     * Resolves a connection name from ConnectionConfig and returns null both when nothing is found
     * and when the connection is not JDBC, since instanceof is false for null.
     */
    public static final Function<String, JDBCDatabaseConnection> CONNECTION_ADAPTOR = name -> {
        Connection connection = ConnectionConfig.getInstance().getConnection(name);
        if (connection instanceof JDBCDatabaseConnection) {
            return (JDBCDatabaseConnection) connection;
        }
        return null;
    };

    private final String connName;
    private final String sql;

    private String defaultCatalog;

    private String defaultSchema;

    private String[] defaultPaths;

    private Collection<Naming> namespaces;

    private String dbType;

    public AbstractFineTuner(Query query) {
        this.connName = query.getConnName();
        this.sql = query.getQuery();
        this.initWith(query);
    }

    /**
     * Runs once, inside the constructor, after connName and sql are set. A failure while reading
     * database metadata is rethrown as IllegalStateException, so building the tuner fails
     * unchecked.
     */
    private void initWith(Query query) {
        query.getConnection(CONNECTION_ADAPTOR).ifPresent(connection -> {
            try {
                this.initDb(connection, query.getQuery());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * True only when the query resolves to a JDBC connection and the subclass accepts its URL; a
     * missing or non-JDBC connection gives false.
     */
    @Override
    public final boolean support(Query query) {
        return query.getConnection(CONNECTION_ADAPTOR)
                .map(connection -> this.match(connection.getURL())).orElse(false);
    }

    public abstract boolean match(String url);

    public String getConnName() {
        return connName;
    }

    public String getSql() {
        return sql;
    }

    public String getDefaultCatalog() {
        return this.defaultCatalog;
    }

    public String getDefaultSchema() {
        return this.defaultSchema;
    }

    public String[] getDefaultPaths() {
        return defaultPaths;
    }

    public Collection<Naming> getNamespaces() {
        return namespaces;
    }

    public String getDbType() {
        return dbType;
    }

    /**
     * Copies the catalogs into a HashSet, which drops duplicates; the debug log then lists them
     * comma-separated in that set's iteration order.
     */
    private void initDb(JDBCDatabaseConnection connection, String sql) throws Exception {
        QueryInfo info = new QueryInfo(connection, sql);
        dbType = info.getType();
        this.defaultCatalog = info.getCatalog();
        this.defaultSchema = info.getSchema();
        this.defaultPaths = info.getDefaultPaths();
        this.namespaces = new HashSet<>(info.getCatalogs());
        FineLoggerFactory.getLogger().debug("[SQL-TUNING]Tuner with namespaces: {}.", namespaces.stream().map(Naming::toString).collect(Collectors.joining(", ")));
    }
}
