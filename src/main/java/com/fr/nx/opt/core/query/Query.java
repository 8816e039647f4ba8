package com.fr.nx.opt.core.query;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.nx.opt.core.result.TuningResult;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * A SQL text and the name of the connection it runs on.
 */
public class Query implements QueryProvider {

    private static final long serialVersionUID = 4512397201684510923L;

    private String connName;
    private String query;

    public Query(String connName, String query) {
        this.connName = connName;
        this.query = query;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    @Override
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The adaptor's connection for this query's connection name, empty when it gives none.
     */
    public Optional<JDBCDatabaseConnection> getConnection(Function<String, JDBCDatabaseConnection> adaptor) {
        return Optional.ofNullable(adaptor.apply(connName));
    }

    /**
     * A new query on the same connection whose text is what the result makes of it; this one stays as it is.
     */
    public Query apply(TuningResult<?> result) {
        Query applied = new Query(connName, query);
        result.apply(applied);
        return applied;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Query)) return false;
        Query other = (Query) o;
        return Objects.equals(connName, other.connName) && Objects.equals(query, other.query);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connName, query);
    }

    @Override
    public String toString() {
        return "Query{connName='" + connName + "', query='" + query + "'}";
    }
}
