/*
 * Identifies a SQL query by template path, connection, dataset name and query text, and also
 * carries its measured consume and creation time. Equality and hashing combine the superclass
 * values with template path and dataset name only. Two instances that differ just in consume or
 * timestamp are therefore equal and hash alike.
 */
package com.fr.nx.opt.rt.db.query;

import com.fr.nx.opt.core.query.Query;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

/**
 * 包含了模版与数据集的SQL
 */
public class TDQuery extends Query {

    private static final long serialVersionUID = -2442403770879367018L;
    /**
     * 创建时间
     */
    private final long timestamp;
    private final long consume;
    private final String tplPath;
    private final String dsName;

    public TDQuery(String tplPath, String connName, String dsName, String query) {
        // When no consume has been measured, -1 is stored.
        this(tplPath, connName, dsName, query, -1L);
    }

    public TDQuery(String tplPath, String connName, String dsName, String query, long consume) {
        this(tplPath, connName, dsName, query, consume, System.currentTimeMillis());
    }

    public TDQuery(String tplPath, String connName, String dsName, String query, long consume, long timestamp) {
        super(connName, query);
        this.tplPath = tplPath;
        this.dsName = dsName;
        this.consume = consume;
        this.timestamp = timestamp;
    }

    public String getTplPath() {
        return tplPath;
    }

    public String getDsName() {
        return dsName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getConsume() {
        return consume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TDQuery)) return false;
        if (!super.equals(o)) return false;
        TDQuery query = (TDQuery) o;
        return this.getTplPath().equals(query.getTplPath()) &&
                this.getDsName().equals(query.getDsName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                this.getTplPath(),
                this.getDsName());
    }

    /**
     * Builds a name-based UUID from the UTF-8 bytes of toString, so equal strings always yield the
     * same key, including across runs.
     */
    public String asKey() {
        return UUID.nameUUIDFromBytes(this.toString().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
